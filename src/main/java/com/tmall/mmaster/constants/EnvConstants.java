/*
 * Maps each deployment environment to matching values of three imported SDK environment enums, and
 * holds fixed H5 page addresses. getEnvConstants picks one constant. The three static getters each
 * read one field of that choice, so every SDK is configured for the same environment.
 */
package com.tmall.mmaster.constants;

import android.taobao.windvane.config.EnvEnum;
import android.text.TextUtils;

import com.taobao.login4android.constants.LoginEnvType;

import mtopsdk.mtop.domain.EnvModeEnum;

/**
 * Each constant takes its values in the order request SDK, login SDK, web container, matching the
 * constructor parameters.
 */
public enum EnvConstants {
    //线上环境
    ONLINE(EnvModeEnum.ONLINE, LoginEnvType.ONLINE, EnvEnum.ONLINE),
    //预发环境
    PREPARE(EnvModeEnum.PREPARE, LoginEnvType.PRE, EnvEnum.PRE),
    //测试环境
    TEST(EnvModeEnum.TEST, LoginEnvType.DEV, EnvEnum.DAILY);

    public static final String LOCAL_LIFE_PUBLISH_SERVICE = "https://h5.m.market.example/cm/life/index.html?categoryId=124694022&channel=msf";
    public static final String LOCAL_LIFE_MANAGE_SERVICE = "https://h5.m.market.example/cm/life/list.html";
    public static final String LOCAL_LIFE_MANAGE_ORDER = "https://h5.m.market.example/txp/tm/list.html";
    public static final String LOCAL_LIFE_ORDER_DETAIL = "https://h5.m.market.example/fwjy/detail.html?data=";
    public static final String EARN_MONEY_URL = "https://pages.shop.example/wow/jz/act/miaoqrcode";

    public final EnvModeEnum envModeEnum;
    public final LoginEnvType loginEnvType;
    public final EnvEnum envEnum;

    EnvConstants(EnvModeEnum envModeEnum, LoginEnvType loginEnvType, EnvEnum envEnum) {
        this.envModeEnum = envModeEnum;
        this.loginEnvType = loginEnvType;
        this.envEnum = envEnum;
    }

    /**
     * The compared value is the literal "online", so neither test matches and ONLINE is returned.
     * The develop check comes first, so TEST would win if both could match.
     */
    public static EnvConstants getEnvConstants() {
        if (TextUtils.equals("online", "develop")) {
            return TEST;
        }
        if (TextUtils.equals("online", "prepare")) {
            return PREPARE;
        }
        return ONLINE;
    }

    /**
     * Each getter calls getEnvConstants again rather than caching, so all three stay consistent
     * with one selection rule.
     */
    public static EnvModeEnum getEnvModeEnum() {
        return getEnvConstants().envModeEnum;
    }

    public static LoginEnvType getLoginEnvType() {
        return getEnvConstants().loginEnvType;
    }

    public static EnvEnum getEnvEnum() {
        return getEnvConstants().envEnum;
    }
}

/*
 * Receives Agoo push callbacks through TaobaoBaseIntentService and only logs them. It writes the
 * message body, the error and the registration results at error level under one tag.
 */
package com.tmall.mmaster.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.taobao.agoo.TaobaoBaseIntentService;

/**
 * 继承自TaobaoBaseIntentService的服务类
 */
public class AgooIntentService extends TaobaoBaseIntentService {

    @Override
    protected void onMessage(Context context, Intent intent) {
        // Only the "body" extra of the incoming intent is logged; other extras are ignored.
        Log.e("AgooException", intent.getStringExtra("body"));
    }

    @Override
    protected void onError(Context context, String error) {
        Log.e("AgooException", error);
    }

    @Override
    protected void onRegistered(Context context, String errorCode) {
        Log.e("AgooException", errorCode);
    }

    @Override
    protected void onUnregistered(Context context, String errorCode) {
        Log.e("AgooException", errorCode);
    }

}

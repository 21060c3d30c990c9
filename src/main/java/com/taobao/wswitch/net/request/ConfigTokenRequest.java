/*
 * Starts the remote call that fetches a config token. The group names, loop time and app version
 * are handed to a TokenRequestListener, which handles the reply. A static lock lets only one
 * caller start a request at a time.
 */
package com.taobao.wswitch.net.request;

import com.taobao.wswitch.business.ConfigContainer;
import com.taobao.wswitch.model.ConfigTokenInputDO;
import com.taobao.wswitch.util.StringUtils;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopBuilder;

/**
 * 数据层，封装了接口访问
 *
 */
public class ConfigTokenRequest {
    private static final Lock lock = new ReentrantLock();

    /**
     * 异步查询Mtop接口，获取Token
     *
     * @param gNames configNames
     */
    public static void synConfigTokenRequest(String[] gNames, int loopTime, String appVersion) {
        // get lock,to forbidden more request
        if (lock.tryLock()) {
            // tryLock does not wait, so a caller that finds the lock held returns without sending
            // anything. The finally block releases the lock right after asyncRequest returns, so
            // the lock covers only building and starting the call.
            try {
                // ConfigTokenInputDO
                ConfigTokenInputDO ctido = new ConfigTokenInputDO();
                // The version is set on the input only when it is non-blank; otherwise it is left
                // unset.
                if (!StringUtils.isBlank(appVersion)) {
                    ctido.setAppVersion(appVersion);
                }
                // configToken
                TokenRequestListener listener = new TokenRequestListener(gNames, loopTime, appVersion);
                // MtopBuilder
                MtopBuilder builder =
                        Mtop.instance(ConfigContainer.getInstance().mGlobalContext).build(ctido, null);
                // addListener
                builder.addListener(listener).reqMethod(MethodEnum.POST).setBizId(4097).asyncRequest();
            } finally {
                // release lock
                lock.unlock();
            }
        }
    }

}

/*
 * Lets a dynamic proxy for an RPC interface hand every call to a shared RpcInvoker, passing this
 * handler along so the invoker can ask it for transports, a serializer and a deserializer.
 * Subclasses choose the wire format by implementing the two factory methods, while the class
 * itself builds HTTP callers from the stored config, either as configured or with the current
 * environment's domain swapped for its IP address.
 */
package com.ali.user.mobile.rpc;

import com.ali.user.mobile.app.config.LoginDNS;
import com.ali.user.mobile.net.transport.Transport;
import com.ali.user.mobile.rpc.config.RpcConfig;
import com.ali.user.mobile.rpc.protocol.Deserializer;
import com.ali.user.mobile.rpc.protocol.Serializer;
import com.ali.user.mobile.rpc.transport.http.HttpCaller;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

public abstract class RpcInvocationHandler implements InvocationHandler {

    /**
     * Interface type the proxy stands in for; it is handed to the invoker on every call.
     */
    protected Class<?> mClass;
    protected RpcConfig mRpcConfig;

    protected RpcInvoker mRpcInvoker;

    public RpcInvocationHandler(Class<?> mClass, RpcConfig config, RpcInvoker invoker) {
        this.mClass = mClass;
        this.mRpcInvoker = invoker;
        this.mRpcConfig = config;
    }

    /**
     * get transport
     */
    public HttpCaller getTransport(final Method method, final Object proxy) {
        return new HttpCaller(mRpcConfig, method, proxy);

    }

    /**
     * get dns transport: same config, but the url's domain is replaced by the current env ip
     */

    public HttpCaller getDNSTransport(final Method method, final Object proxy) {
        RpcConfig rpcConfig = new RpcConfig() {
            @Override
            public String getUrl() {
                // Computed on each call, so it follows the current environment; a URL containing
                // the environment domain gets that domain replaced by the environment IP, and a
                // URL without it is returned unchanged.
                return mRpcConfig.getUrl().replace(LoginDNS.getCurrentEnvDomain(), LoginDNS.getCurrentEnvIp());
            }

            @Override
            public Transport getHttpTransport() {
                return mRpcConfig.getHttpTransport();
            }

            @Override
            public InvocationHandler getInvocationHandler(Class<?> sClass, RpcConfig sConfig, RpcInvoker sInvoker) {
                // Delegates to the wrapped config, so handler creation is unaffected by the
                // address swap.
                return mRpcConfig.getInvocationHandler(sClass, sConfig, sInvoker);
            }
        };
        return new HttpCaller(rpcConfig, method, proxy);

    }

    @Override
    public Object invoke(Object object, Method method, Object[] objects) throws Throwable {
        // Passes this handler as the first argument so the invoker can call back into
        // getTransport, getSerializer and getDeserializer.
        return mRpcInvoker.invoke(this, object, mClass, method, objects);
    }

    public abstract Serializer getSerializer(int id, String operationType, Object params);

    public abstract Deserializer getDeserializer(Type deserializerType, String response);
}

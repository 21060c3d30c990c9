/*
 * Sends an MTOP request synchronously as a POST and converts the reply into the response data type
 * chosen by the caller. post builds the request from the application context and the data
 * provider's TTID, blocks on syncRequest, and hands any non-null response to processMtopResponse.
 * A successful API result is converted directly. A failed one is mapped to an RpcException for
 * network, lock, 41X, expiry, signature, system and session failures, and is otherwise still
 * converted with an "OTHER" fallback. Exceptions thrown while building or sending are logged and
 * give a null result, and one lazily created instance is shared.
 */
package com.ali.user.mobile.rpc;

import android.text.TextUtils;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.app.init.Debuggable;
import com.ali.user.mobile.log.AliUserLog;
import com.ali.user.mobile.rpc.exception.RpcException;
import com.ali.user.mobile.utils.ResourceUtil;
import com.ali.user.mobile.utils.StringUtil;
import com.alibaba.mtl.appmonitor.a;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopBuilder;
import mtopsdk.mtop.util.MtopConvert;

/**
 * MTOP接口封装类
 */
public class MTOPWrapper implements IMTOPWrapper {

    private static final String TAG = "login.MTOPWrapperImpl";

    /**
     * Business id passed to setBizId on every request this wrapper builds.
     */
    private static final int MTOP_BIZ_CODE = 94;

	private static MTOPWrapper INSTANCE;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized MTOPWrapper getInstance(){
        if (INSTANCE == null) {
        	INSTANCE = new MTOPWrapper();
        }
        return INSTANCE;
    }

	@Override
	public <T extends BaseMtopResponseData<?>,V> T post(IMTOPDataObject request, V targetClass) {
		// Delegates with a null user id, which the three-argument overload treats as empty and so
		// never calls setReqUserId.
		return post(request, targetClass, null);
	}

	@Override
	public <T extends BaseMtopResponseData<?>,V> T post(IMTOPDataObject request, V targetClass, String reqUserId) {
		T mtopResponseData = null;
		MtopResponse mtopResponse = null;
		try {
			MtopBuilder builder = Mtop.instance(DataProviderFactory.getApplicationContext()).build(request,
					DataProviderFactory.getDataProvider().getTTID())
					.reqMethod(MethodEnum.POST)
					.setBizId(MTOP_BIZ_CODE)
					.setConnectionTimeoutMilliSecond(10 * 1000);
			if(!TextUtils.isEmpty(reqUserId)){
				builder.setReqUserId(reqUserId);
			}
			mtopResponse = builder.syncRequest();
			if (Debuggable.isDebug()) {
				AliUserLog.d(TAG, "receive MtopResponse" + mtopResponse);
			}
		} catch (Exception e) {
			AliUserLog.e(TAG, "MtopResponse error", e);
			e.printStackTrace();
		}
		if(mtopResponse != null)
			mtopResponseData = processMtopResponse(mtopResponse,targetClass);
		else
			AliUserLog.e(TAG, "MtopResponse response=null");
		return mtopResponseData;
	}

	@SuppressWarnings("unchecked")
	private <T extends BaseMtopResponseData<?>,V> T processMtopResponse(MtopResponse mtopResponse, V targetClass) {
		T data = null;
		if(mtopResponse != null && mtopResponse.isApiSuccess()) {
			try {
				// A conversion failure is printed and yields null instead of an exception.
				data = (T) MtopConvert.mtopResponseToOutputDO(mtopResponse, targetClass.getClass()).getData();
			} catch (Exception e) {
				e.printStackTrace();
				data = null;
			}
		}else{
			if(mtopResponse != null){
				a.a_2.a("Page_Login", "login", mtopResponse.getRetCode(), mtopResponse.getRetMsg());
				// The checks run in this order and the first match throws, so a response matching
				// several conditions gets the earliest code. For example, a network error always
				// gives 7 even if the session is also invalid.
				if(mtopResponse.isNetworkError()){
					throw new RpcException(Integer.valueOf(7), ResourceUtil.getStringById("aliusersdk_network_error"));
				}

				if (mtopResponse.isApiLockedResult()) {
					throw new RpcException(Integer.valueOf(400), ResourceUtil.getStringById("aliusersdk_network_error"));
				}

				if (mtopResponse.is41XResult()) {
					throw new RpcException(Integer.valueOf(401), ResourceUtil.getStringById("aliusersdk_network_error"));
				}

				if (mtopResponse.isExpiredRequest()) {
					throw new RpcException(Integer.valueOf(402), ResourceUtil.getStringById("aliusersdk_network_error"));
				}

				if (mtopResponse.isIllegelSign()) {
					throw new RpcException(Integer.valueOf(403), ResourceUtil.getStringById("aliusersdk_network_error"));
				}

				if (mtopResponse.isSystemError()) {
					throw new RpcException(Integer.valueOf(406), ResourceUtil.getStringById("aliusersdk_network_error"));
				}

				if (mtopResponse.isSessionInvalid()) {
					// Only the session case uses the session error string; every other case above
					// uses the network error string.
					throw new RpcException(Integer.valueOf(407), ResourceUtil.getStringById("aliusersdk_session_error"));
				}

				// A failed response that matches none of the checks is still converted, so an
				// error carried in the body reaches the caller as data.
				try {
					data = (T) MtopConvert.mtopResponseToOutputDO(mtopResponse, targetClass.getClass()).getData();
					// When the body has no actionType, no message and no returnValue, the data is
					// marked "OTHER" and given the MTOP return message and code, so the caller
					// still has something to act on.
					if(data != null && StringUtil.isEmpty(data.actionType) && StringUtil.isEmpty(data.message) && data.returnValue==null) {
						data.actionType = "OTHER";
						data.message = mtopResponse.getRetMsg();
						data.msgCode = mtopResponse.getRetCode();
					}
				} catch (Exception e) {
					e.printStackTrace();
					data = null;
				}
			}
		}
		return data;
	}

}

/*
 * Routes each request over SPDY or over plain HTTP, and falls back to HTTP when a SPDY attempt
 * reports an error. asyncSend attaches DNS info to the request, then picks a route. It uses HTTP
 * when DegradeManager says the URL is degraded, when a proxy is in use, or when SPDY is switched
 * off, and SPDY otherwise. A SPDY send returns a FutureResult that first wraps the SPDY future. On
 * a degrade callback the error is recorded, the request is resent by HTTP, and the FutureResult is
 * pointed at the HTTP future, so a caller blocked on it ends up waiting for the retry.
 */
package anetwork.channel.degrade;

import android.content.Context;
import android.os.RemoteException;
import android.webkit.URLUtil;

import anetwork.channel.aidl.NetworkResponse;
import anetwork.channel.aidl.ParcelableFuture;
import anetwork.channel.aidl.ParcelableHeader;
import anetwork.channel.aidl.ParcelableNetworkListener;
import anetwork.channel.aidl.ParcelableObject;
import anetwork.channel.aidl.ParcelableRequest;
import anetwork.channel.aidl.RemoteNetwork;
import anetwork.channel.anet.ANetworkDelegate;
import anetwork.channel.config.SpdySwitch;
import anetwork.channel.degrade.manager.DegradeManager;
import anetwork.channel.dns.DnsHelper;
import anetwork.channel.error.ErrorRecorder;
import anetwork.channel.http.HttpNetworkDelegate;
import anetwork.channel.http.NetworkStatusHelper;
import anetwork.channel.util.CommonNetworkListener;
import anetwork.channel.util.NetworkUtils;

import mtopsdk.common.util.TBSdkLog;

/**
 * 可降级的通道实现类
 */
public class DegradableNetworkDelegate extends RemoteNetwork.Stub {
	private static final String TAG = "ANet.DegradableNetworkDegate";

	/**
	 * Slot 0 holds the HTTP delegate and slot 1 the SPDY one; getHttpDelegate and getSpdyDelegate
	 * read them by these indexes, so the order set in the constructor must stay as it is.
	 */
	RemoteNetwork.Stub[] delegates = new RemoteNetwork.Stub[2];
	
	public DegradableNetworkDelegate(Context context){
		this.delegates[0] = new HttpNetworkDelegate(context);
		this.delegates[1] = new ANetworkDelegate(context);
	}
	
	@Override
	public NetworkResponse syncSend(ParcelableRequest request) {
		// The blocking call is built on asyncSend with no listener and waits up to 20000 ms; any
		// exception from get, including a timeout, is printed and null is returned.
		ParcelableFuture future = this.asyncSend(request, null);
		NetworkResponse ret = null;
		try {
			ret = future.get(20000L);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public ParcelableFuture asyncSend(final ParcelableRequest request,
			final ParcelableNetworkListener listener) {
		ParcelableFuture future = null;
		
		boolean isSsl = NetworkUtils.isSslUrl(request.getURL().toString());
		// DNS info is looked up by host and stored on the request before shouldDegrade, which also
		// takes it as an argument.
		DnsHelper.DnsInfo dnsInfo = DnsHelper.getDnsInfo(request.getURL().getHost());
		request.setDnsInfo(dnsInfo);
		if(DegradeManager.shouldDegrade(request.getURL(), isSsl, dnsInfo)){
			TBSdkLog.i(TAG, "[asyncSend]SPDY to HTTP");
			future = this.sendByHttp(request, listener);
		}else if(!NetworkStatusHelper.isProxyNetwork() && SpdySwitch.isSpdyEnabled()){
			future = this.sendBySpdy(request, listener, isSsl);
		}else{				
			TBSdkLog.i(TAG, "[asyncSend]当前网络存在Proxy或spdy开关被关闭, 直接走HTTP");
			future = this.sendByHttp(request, listener);
		}
		return future;
	}
	
	private ParcelableFuture sendByHttp(ParcelableRequest request, ParcelableNetworkListener listener){
		ParcelableFuture future = null;
		try {
			// Any Throwable while handing the request off is logged and gives a null future, which
			// is returned unchanged.
			future = this.getHttpDelegate().asyncSend(request, listener);
		} catch (Throwable t) {
			TBSdkLog.w(TAG, "http asyncSend failed:", t);
		}
		
		return future;
	}
	
	private FutureResult sendBySpdy(final ParcelableRequest request, final ParcelableNetworkListener listener, boolean isSsl){
		TBSdkLog.i(TAG, request.getSeqNo(), "send request by SPDY. isSsl=" + isSsl);
		// The result wraps whichever future is current: first the SPDY one set below, then the
		// HTTP retry set by retryWithHttp.
		final FutureResult result = new FutureResult(null);
		ParcelableFuture future = null;
		CommonNetworkListener networkListener = new CommonNetworkListener(listener){

			@Override
			protected void updateListenerState() {
				super.updateListenerState();
				// Adds the bit value 8 to the state computed by the base listener.
				this.listenerState |= 8;
			}

			@Override
			public boolean onDegrade(int errorCode, String url, String ip, int port) {
				TBSdkLog.i(TAG, "[sendBySpdy]onDegrade errorCode=" + errorCode);
				//return true允许降级
				return degradeRequest(errorCode, url, ip, port, request, listener, result);
			} 
		};
		try {
			future = this.getSpdyDelegate().asyncSend(request, networkListener);
		} catch (Throwable t) {
			TBSdkLog.w(TAG, "[sendBySpdy]spdy asyncSend failed:", t);
		}
		result.setFuture(future);
		return result;
	}
	
	/**
	 * 记录错误并用HTTP重试，始终返回true
	 */
	private boolean degradeRequest(int errorCode, String url, String ip, int port, ParcelableRequest request,
			ParcelableNetworkListener listener, FutureResult result) {
		String urlStr = String.valueOf(request.getURL());
		TBSdkLog.i(TAG, request.getSeqNo(), "执行降级逻辑，errorCode=" + errorCode + ", ip=" + ip + ", port=" + port +", url=" + urlStr);
		boolean isSSL = URLUtil.isHttpsUrl(request.getURL().toString());
		//记录错误降级信息
		ErrorRecorder.record(url, errorCode);
		
		//http降级重试
		this.retryWithHttp(request, listener, result, url, ip, port, isSSL, errorCode);
		
		// Returning true accepts the degrade; by this point the HTTP retry has already been
		// started.
		return true;
	}
	
	/**
	 * http重试
	 */
	private void retryWithHttp(final ParcelableRequest request, ParcelableNetworkListener listener, FutureResult result, 
			final String url, String ip, int port, boolean isSSL, int errorCode){
		TBSdkLog.i(TAG, request.getSeqNo(), "SPDY => HTTP");
		
		// Errors -2030 and -2031 degrade the URL at once and forbid recovery, and the caller's own
		// listener is kept, so an HTTP failure reaches the caller directly.
		boolean isImmediately = errorCode == -2030 
				|| errorCode == -2031;
		if(isImmediately){
			TBSdkLog.i(TAG, "SPDY直接降级，不允许恢复");
			DegradeManager.degrade(url);
			DegradeManager.setRecoveryForbidden(true);
		}
		request.setIsRequestDegrade(true);
		
		//切换到http的处理逻辑
		listener = isImmediately ? listener /* 请求失败直接返回，抛给上层 */
								: 
								new CommonNetworkListener(listener){
										@Override
										public boolean onResponseCode(int resquestSeq, ParcelableHeader headers,
												ParcelableObject context) throws RemoteException {
											// A non-negative sequence means the HTTP retry got a
											// response, and only then is the URL reported by the
											// SPDY side marked as degraded.
											if(resquestSeq >= 0){
												TBSdkLog.i(TAG, "HTTP重试成功，降级");
												DegradeManager.degrade(url);
											}
											return super.onResponseCode(resquestSeq, headers, context);
										} 
									}; 
								
		ParcelableFuture future = this.sendByHttp(request, listener);
		
		// Points the shared FutureResult at the HTTP future and raises its refreshed flag, so a
		// get that is waiting switches to the retry.
		result.refreshDelegate(future);
	}

	private RemoteNetwork.Stub getHttpDelegate(){
		return this.delegates[0];
	}
	
	private RemoteNetwork.Stub getSpdyDelegate(){
		return this.delegates[1];
	}
}

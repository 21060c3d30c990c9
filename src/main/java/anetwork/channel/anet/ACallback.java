/*
 * Receives the SPDY stream and session callbacks for one request and turns them into statistics,
 * dispatcher events and subclass hooks. start() sets the request id that the stream callbacks
 * check first, so callbacks for an abandoned or reset attempt are ignored; for hosts that need it,
 * start() also schedules a 20-second timeout. Response headers either lead to a redirect or are
 * dispatched. Body chunks are dispatched as they arrive, or buffered and gunzipped at the end.
 * Session and stream failures are sorted into finish, degrade or retry, and the finished flag,
 * checked under finishLock, lets at most one finish event be dispatched.
 */
package anetwork.channel.anet;

import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.degrade.strategy.DegradeManager;
import anetwork.channel.monitor.ConnectionStatistics;
import anetwork.channel.entity.ListenerDispatcher;
import anetwork.channel.entity.RequestContext;
import anetwork.channel.timer.TimeoutHandle;
import anetwork.channel.timer.TimeoutScheduler;
import anetwork.channel.http.NetworkStatusHelper;
import anetwork.channel.ssl.SessionCallback;
import anetwork.channel.statist.StatisticMapBuilder;
import anetwork.channel.statist.StatisticTracker;
import anetwork.channel.statist.StatisticUtil;
import anetwork.channel.util.ByteArrayData;
import anetwork.channel.util.NetworkUtils;
import anetwork.channel.util.SpdyByteArrayData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import mtopsdk.common.ut.util.UTAdapterUtil;
import mtopsdk.common.util.TBSdkLog;

import org.android.spdy.SpdyByteArray;
import org.android.spdy.SpdySession;
import org.android.spdy.Spdycb;
import org.android.spdy.SuperviseConnectInfo;
import org.android.spdy.SuperviseData;

public abstract class ACallback implements ResultCallback, SessionCallback, Spdycb {
	
	protected SpdySession session;
	protected RequestContext request;
	/**
	 * Taken from the headers callback only when the response is not a redirect; resetState sets it
	 * back to 0.
	 */
	protected long streamId = 0;
	/**
	 * Stays -1 until non-redirect headers are parsed, and is passed along with every dispatched
	 * data chunk.
	 */
	protected int statusCode = -1;
	private boolean gzipEnabled = false;
	/**
	 * Guards the check-then-set of finished in notifyFinish so that two racing finish paths
	 * dispatch a single event.
	 */
	protected Object finishLock = new Object();
	/**
	 * Once true, every stream callback skips its work. Besides notifyFinish, it is set directly
	 * when a redirect or a failure is handed to the dispatcher, and in that case no finish event
	 * is sent from here.
	 */
	private volatile Boolean finished = false;
	protected int errorCode = -1;
	public long startTime = 0;
	public Object sessionLock = new Object();
	/**
	 * Runs onTimeout after 20000 ms if start scheduled it. It is cancelled when headers arrive,
	 * the stream closes, the session fails, the state resets or a finish event is sent.
	 */
	public TimeoutHandle timeoutTask = new TimeoutHandle(new Runnable(){
		@Override
		public void run() {
			onTimeout("20S");
		}
    });
	protected StatisticTracker request_statistic;
	/**
	 * Number of chunks dispatched so far. While it is 0, the next chunk also starts the data
	 * statistics.
	 */
	private int dataIndex;
	protected ListenerDispatcher dispatcher;
	/**
	 * The id the current attempt was started with; callbacks carry it back as userData, and
	 * checkRequestId compares against it.
	 */
	protected Object requestId = null;
	/**
	 * Statistics handle fetched on the first chunk and reused for every later chunk and for the
	 * data end.
	 */
	private ByteArrayOutputStream traceHandle = null;


	public void setSession(SpdySession session) {
		this.session = session;
	}
	
	/**
	 * Only clears per-attempt state, including the request id, so callbacks still arriving for the
	 * dropped stream fail checkRequestId until start sets a new id.
	 */
	public void retry() {
		resetState();
	}

	public void reissue() {
		resetState();
	}

	/**
	 * Finishes with whatever errorCode holds now. Later calls dispatch nothing because
	 * notifyFinish sees finished.
	 */
	public synchronized void finish() {
		TBSdkLog.i("ANet.ACallback","[doFinish]");
		notifyFinish(errorCode);
	}
	
	/**
	 * Always reports -5, whatever errorCode holds.
	 */
	protected synchronized void finishWithError() {
		notifyFinish(-5);
	}

	/**
	 * Must run before stream callbacks can count, since checkRequestId rejects everything while
	 * requestId is null.
	 */
	public void start(long startTime,Object requestId) {
		this.startTime = startTime;
		setRequestId(requestId);
		request_statistic.onRequestStart();
		if (NetworkUtils.needTimeout(request.getHost())) {
			TimeoutScheduler.schedule(timeoutTask, 20000L);
		}
	}
	
	/**
	 * The gzip buffer is closed even when the request already finished. The degrade check reads
	 * the errorCode field, not the code argument: finishWithError passes -5, yet if the field
	 * holds 200, the host is still marked.
	 */
	private void notifyFinish(int code) {
		TBSdkLog.i("ANet.ACallback", request.getSeqNo(), "[sendOnFinishCallback] bFinish:" +finished);
		closeTmpStream();
		synchronized (finishLock) {
			if (!finished) {
				TimeoutScheduler.cancel(timeoutTask);
				DefaultFinishEvent cb = new DefaultFinishEvent(code, request_statistic.getStatisticData());
				request_statistic.onFinishEvent(cb, true);
				dispatcher.dispatchFinish(cb);
				if (errorCode >= 0) {
					DegradeManager.markDegrade(request.getHost());
				}
				TBSdkLog.i("ANet.ACallback", "[sendOnFinishCallback] " + cb);
			}
			finished = true;
		}
	}

	/**
	 * Leaves statusCode at 0, not the initial -1, and drops the gzip buffer so the next attempt
	 * starts empty.
	 */
	private void resetState() {
		streamId = 0;
		statusCode = 0;
		dataIndex = 0;
		gzipEnabled = false;
		tmpStream = null;
		timeoutTask.cancel();
		setRequestId(null);
	}
	
	/**
	 * With no network, the request finishes with -10. Otherwise the dispatcher is offered the
	 * error first; if it accepts, finished is set without dispatching here, and if it refuses, the
	 * request finishes with -10.
	 */
	private void onTimeout(String reason) {
		TBSdkLog.i("ANet.ACallback", "[onTimeOutException]");
		request_statistic.setTimeoutReason("20S");
		closeTmpStream();
		if (!finished) {
			if (NetworkStatusHelper.getNetworkStatus() == NetworkStatusHelper.NetworkStatus.NO) {
				errorCode = -10;
				finish();
			} else { // 请求超时，重试
				if(!dispatcher.onSessionError(-10,request.getHost(),request.getIp(),request.getConnType())){
					errorCode = -10;
					finish();
				}else{
					finished = true;
				}
				request_statistic.markFinished();
				TBSdkLog.i("ANet.ACallback", "请求已经完成");
			}
		}
	}

	@Override
	public void spdyRequestRecvCallback(SpdySession session, long streamId, Object userData) {
		
	}

	/**
	 * Holds sessionLock rather than the object monitor while nulling the session.
	 */
	private void clearSession() {
		synchronized (sessionLock) {
			session = null;
		}
	}

	@Override
	public void onSessionCallback(ASessionCallbackParam param) {
		// A null param, or a methodId other than the three handled here, is ignored.
		if (param != null) {
			if (param.methodId == ASessionCallbackParam.MethodID.SPDYPINGRECVCALLBACK) {
				onSpdyPingRecv(param.session, param.streamId, param.data);
			} else if (param.methodId == ASessionCallbackParam.MethodID.SPDYSESSIONCONNECTCB) {
				onSpdySessionConnect(param.session, param.connectInfo);
			} else if (param.methodId == ASessionCallbackParam.MethodID.SPDYSESSIONFAILEDERROR) {
				onSpdySessionFailed(param.session, param.errorCode, param.data);
			}
		}
	}
	
	public synchronized void onSpdySessionConnect(SpdySession session, SuperviseConnectInfo superviseConnectInfo) {
		TBSdkLog.i("ANet.ACallback", request_statistic.getTraceId(), "[spdySessionConnectCB]");
		long callbackReceiveTime = System.currentTimeMillis();
		
		// The recorded connect time is connectTime plus handshakeTime; for example, 80 ms plus 40
		// ms records 120. Connection statistics are recorded only when the session was not reused.
		if (superviseConnectInfo != null) {
			request_statistic.onConnectStart();
			request_statistic.setConnectTime(superviseConnectInfo.connectTime+superviseConnectInfo.handshakeTime);
			// 更新链接信息
			StatisticUtil.record(session, request.getHost(), request.getPort());
			if(!request.isSessionReused()){
				ConnectionStatistics.record(request.getIp(), request.getConnType());
			}
		}

		if (TBSdkLog.isLogEnable(TBSdkLog.LogEnable.DebugEnable)) {
			long endTime = System.currentTimeMillis();
			StringBuilder logBuilder = new StringBuilder(100);
			// The first figure is the time from start() to this callback, and doCallbackTime is
			// the time spent inside this handler.
			logBuilder.append("[spdySessionConnectCB]-time=").append(callbackReceiveTime - startTime).append(";    ").append("doCallbackTime=")
					.append(endTime - callbackReceiveTime).append(";    ");
			if (superviseConnectInfo != null) {
				logBuilder.append("connect_time=").append(superviseConnectInfo.connectTime).append(";");
			}
			logBuilder.append("session=").append("" + session);
			TBSdkLog.d("ANet.ACallback", logBuilder.toString());
		}
	}
	
	public synchronized void onSpdyPingRecv(SpdySession session, long uniId, Object connectInfo) {
		TBSdkLog.i("ANet.ACallback", "[spdyPingRecvCallback]");
	}

	private void commitSessionError(int errorCode,String host,String ip,String port){
		// The error map gets the request's ip and port, and is committed with the raw session
		// error code and the host.
		Map<String,String> errorMap = StatisticMapBuilder.buildErrorMap("spdy session failed error.",null,request);
		errorMap.put("ip", ip);
		errorMap.put("port", port);
		UTAdapterUtil.commit("Page_Net_Exception", 65114, errorCode, "nw", host, errorMap);
	}

	public synchronized void onSpdySessionFailed(SpdySession session, int errorCode, Object connectInfo) {
		TBSdkLog.i("ANet.ACallback", request.getSeqNo(), "[spdySessionFailedError] ERROR:" + errorCode);
		// The session is cleared, the timeout cancelled and the error committed even if the
		// request already finished.
		clearSession();
		timeoutTask.cancel();
		commitSessionError(errorCode,request.getHost(),request.getIp(),request.getPort());
		
		if (!finished) {
			request_statistic.setFailReason(""+errorCode);
			// The default result is -11. The branches below change it only for -2035, which
			// becomes -13, and -2005, which becomes -5.
			this.errorCode = -11;
			if (NetworkStatusHelper.getNetworkStatus() == NetworkStatusHelper.NetworkStatus.NO) {
				onError(errorCode);
				notifyFinish(this.errorCode);
			} else {
				
				// For example, -2014 on a first attempt (retryTimes 0) is retry, so retry() runs
				// while canRetry holds. On later attempts it is degrade, so the dispatcher is
				// offered it first. -2005 is finsh and always reaches the final branch.
				ErrorType errorType = classifySessionError(errorCode);
				// The statistics so far are stored on the request before it can be handed to the
				// dispatcher or retried.
				request.setStatistic(request_statistic.getStatisticData());
				if ((errorType == ErrorType.degrade || (errorType == ErrorType.retry && !request.canRetry()))
						&& dispatcher.onSessionError(errorCode,request.getHost(),request.getIp(),request.getConnType())) {
					finished=true;
					request_statistic.markFinished();
				} else if ((errorType == ErrorType.degrade || errorType == ErrorType.retry) && request.canRetry()) {
					retry();
				} else {
					onError(errorCode);
					//统一调用dispatchFinish设置fin event
					if (errorCode == -2035) {
						this.errorCode = -13;
					} else if (errorCode == -2005){
						this.errorCode = -5;
					}
					
					notifyFinish(this.errorCode);
				}
			}
		}
	}
	
	@Override
	public synchronized void spdyDataSendCallback(SpdySession session, boolean isSuccess, long uniId, int dataLength, Object userData) {
		// Send completion is recorded only for the current request id and only while unfinished.
		if(checkRequestId(userData)){
			if (!finished) {
				request_statistic.onSendComplete();
			}
		}
	}
	
	@Override
	public synchronized void spdyOnStreamResponse(SpdySession session, long streamId, Map<String, List<String>> headers, Object userData) {

		String traceId = request_statistic.getTraceId();
		
		TBSdkLog.i("ANet.ACallback", traceId, "[spdyOnStreamResponse]");
		TBSdkLog.d("ANet.ACallback", traceId, "[spdyOnStreamResponse]headers：" + headers);
		
		if(checkRequestId(userData)){
			// response收到，timeout任务结束
			timeoutTask.cancel();
			if (!finished) {
				errorCode = HeaderParser.parseErrorCode(headers);

				boolean isRedirect = false;
				URL redirectURL = HeaderParser.parseUrl(request, errorCode, headers);

				request_statistic.setResponseHeaders(errorCode, headers);

				// Both redirect branches set isRedirect, so a redirect response's headers are
				// never dispatched as a normal response.
				if (redirectURL != null) {
					isRedirect = true;
					// A change of scheme, such as http to https, gives false here and sends the
					// redirect to the dispatcher instead of reissuing.
					boolean httprediect = redirectURL.getProtocol().equalsIgnoreCase(request.getUrl().getProtocol());
					boolean issecDomain = DegradeManager.shouldDegrade(redirectURL, NetworkUtils.normalizeUrl(request.getUrl().toString()));

					request.setUrl(redirectURL);
					// handle 3xx
					if (issecDomain || !httprediect) {
						this.finished = true;
						request.markRedirected();
						request.setStatistic(request_statistic.getStatisticData());
						// 回调跳转信息
						dispatcher.dispatchRedirect();

						TBSdkLog.i("ANet.ACallback", traceId, "[spdyOnStreamResponse]使用http协议跳转:" + request.getUrlString());
					} else {
						// A same-scheme redirect that should not degrade only resets state,
						// including the request id, so further callbacks for this stream are
						// ignored.
						reissue();
					}
				}

				if (!isRedirect) {

					statusCode = HeaderParser.parseStatusCode(headers);
					gzipEnabled = HeaderParser.parseGzipEnabled(headers);
					this.streamId = streamId;

					HeaderParser.logHeaders(request.getUrl().toString(), headers, traceId);

					request_statistic.onResponseHeaders(errorCode, headers);

					// The dispatcher and onHeadersReceived both get the parsed error code, not the
					// status code.
					this.dispatcher.dispatchHeaders(errorCode, headers);

					onHeadersReceived(errorCode, headers);
				}
			}
		}
	}

	private ByteArrayOutputStream tmpStream;

	@Override
	public synchronized void spdyDataChunkRecvCB(SpdySession session, boolean isLastData, long streamId, SpdyByteArray byteArray, Object userData) {
		// Builds the chunk text only when debug logging is on, because it copies the whole payload
		// into a String.
		if(TBSdkLog.isLogEnable(TBSdkLog.LogEnable.DebugEnable)){
    		StringBuilder logBuilder = new StringBuilder();
			logBuilder.append("[spdyDataChunkRecvCB] : streamId=").append(streamId).append(";len=").append(byteArray.getDataLength())
			.append(";fin=").append(isLastData).append(";bGzip=").append(gzipEnabled)
			.append(";index=").append(dataIndex).append(";").append(System.getProperty("line.separator"));
			if(byteArray.getByteArray()!=null){
				logBuilder.append("data=").append(new String(byteArray.getByteArray(),0,byteArray.getDataLength()));
			}else{
				logBuilder.append("data=null");
			}
    		TBSdkLog.d("ANet.ACallback", request_statistic.getTraceId(), logBuilder.toString());
    	}
		
		if(checkRequestId(userData)){
			if (!finished) {
				// In gzip mode this is the first raw chunk, so data statistics start before
				// anything is dispatched.
				if(dataIndex==0){
					request_statistic.onDataStart();
					traceHandle = request_statistic.getTraceHandle();
				}
				byte[] data = byteArray.getByteArray();
				int length = byteArray.getDataLength();
				// Gzip chunks are buffered and dispatched once, on the last chunk, after
				// decompression. For example, three chunks of 100, 200 and 50 bytes produce one
				// dispatch with index 1 and the decompressed length. If gunzip throws, the error
				// is only logged and the buffer is still closed.
				if (gzipEnabled) {
					if (tmpStream == null) {
						tmpStream = new java.io.ByteArrayOutputStream();
					}
					try {
						tmpStream.write(data, 0, length);
					} catch (Throwable e) {
						TBSdkLog.w("ANet.ACallback", "tmpStream.write(out) error.", e);
					}
					if (isLastData) {
						try {
							tmpStream.flush();
							byte[] result = tmpStream.toByteArray();
							data = HeaderParser.gunzip(result);
							if(TBSdkLog.isLogEnable(TBSdkLog.LogEnable.DebugEnable)){
								TBSdkLog.d("ANet.ACallback","before:gzip:"+(result==null ? "" : new String(result)));
								TBSdkLog.d("ANet.ACallback","after:gzip:"+(data==null ? "" : new String(data)));
							}
						} catch (IOException e) {
							TBSdkLog.w("ANet.ACallback", "tmpStream.flush() error.",e);
						}catch (Throwable e) {
							TBSdkLog.w("ANet.ACallback", "tmpStream.flush() error.",e);
						} finally {
							closeTmpStream();
						}
						if (data != null) {
							length = data.length;
						}
						dataIndex++;
						this.dispatcher.dispatchData(dataIndex,statusCode, new ByteArrayData(data));
						onDataReceived(dataIndex, length, statusCode, data);
						request_statistic.onDataChunk(traceHandle, data, length);
					}
				} else {
					// Without gzip, each chunk is dispatched right away, numbered 1, 2, 3 and so
					// on.
					dataIndex++;
					this.dispatcher.dispatchData(dataIndex,statusCode, new SpdyByteArrayData(byteArray));
					onDataReceived(dataIndex, length, statusCode, data);

					request_statistic.onDataChunk(traceHandle, data, length);
				}

				// The data end is recorded on the last chunk in both modes.
				if (isLastData) {
					request_statistic.onDataEnd(traceHandle);
				}
			}
		}
	}

	private void closeTmpStream() {
		if (tmpStream != null) {
			try {
				tmpStream.close();
			} catch (Throwable e) {
				TBSdkLog.w("ANet.ACallback", "tmpStream.close() error.",e);
			}
			// Nulling the field makes the next gzip response start with a new buffer.
			tmpStream = null;
		}
	}

	@Override
	public synchronized void spdyDataRecvCallback(SpdySession session, boolean isLastData, long streamId, int length, Object userData) {
		if(checkRequestId(userData)){
			if (!finished) {
				TBSdkLog.i("ANet.ACallback", request_statistic.getTraceId(), "[spdyDataRecvCallback] fin:" + isLastData);

				// Only the last-data signal counts. It ends the response statistics and calls the
				// subclass's onFinished, but sends no finish event itself.
				if (isLastData) {
					request_statistic.onResponseEnd(statusCode);

					onFinished();
				}
			}
		}
	}

	@Override
	public synchronized void spdyStreamCloseCallback(SpdySession session, long streamId, int errorCode, Object userData, SuperviseData superviseData) {
		TBSdkLog.i("ANet.ACallback", request_statistic.getTraceId(),
				"[spdyStreamCloseCallback]: streamId=" + streamId + ";session=" + session + ";bFinish:" + finished + ";spdystatus:"
						+ errorCode);
		// Supervise data is recorded before the id check, so it is kept even for stale streams.
		request_statistic.setSuperviseData(superviseData);
		StatisticUtil.record(session, superviseData);
		
		if(checkRequestId(userData)){
			timeoutTask.cancel();
			if (!finished) {
				request_statistic.setCloseStatus(errorCode);
				ErrorType errorType = parseSpdyStatusCode(errorCode);
				request.setStatistic(request_statistic.getStatisticData());
				
				// The dispatcher is offered -9, not the raw close status.
				if ((errorType==ErrorType.degrade || (errorType==ErrorType.retry&&!request.canRetry()))
						&& dispatcher.onSessionError(-9,request.getHost(),request.getIp(),request.getConnType())) {
					TBSdkLog.i("ANet.ACallback", "(要降级的||不能重试的)&&能降成功的，降级");
					finished=true;
					request_statistic.markFinished();
				} else if ((errorType==ErrorType.degrade || errorType==ErrorType.retry)&&request.canRetry()) {
					TBSdkLog.i("ANet.ACallback", "(降级不成功||需要重试的)&&没超过重试次数，重试");
					retry();
				} else {
					TBSdkLog.i("ANet.ACallback", "其他，发送结束消息");
					//统一调用dispatchFinish设置fin event
					if(errorCode==-2005){
						this.errorCode = -5;
					}else if(errorCode!=0){
						this.errorCode = -9;
					}
					// 回调onErrorCode
					onErrorCode(errorCode);
					
					notifyFinish(this.errorCode);
					// The session is dropped only on this finishing path; on the degrade or retry
					// paths it is kept.
					clearSession();
				}
			}
		}
	}

	/** 根据状态码进行错误分类 */
	private ErrorType parseSpdyStatusCode(int errorCode) {
		// Status 0 and -2005 stay finsh, and -2005 also sets errorCode to -5 here. The listed
		// codes retry on a first attempt and degrade after that, and any other code degrades.
		ErrorType errorType = ErrorType.finsh;
		switch (errorCode) {
		case 0:
			break;
		case -2020:
		case -2018:
		case -2017:
		case -2016:
		case -2015:
		case -2014:
		case -2012:
		case -2011:
		case -2004:
		case -2003:
			if(request.getRetryTimes()>0){
				errorType = ErrorType.degrade;
			}else{
				errorType = ErrorType.retry;
			}
			break;
		case -2005:
			this.errorCode = -5;
			break;
		default:
			errorType = ErrorType.degrade;
			break;
		}
		TBSdkLog.i("ANet.ACallback", "[parseSpdyStatusCode] ret:" + errorType);
		return errorType;
	}
	
	/** 根据状态码进行错误分类 */
	private ErrorType classifySessionError(int errorCode) {
		// Unlike the stream close codes, -2031 and -2030 always degrade, -2005 alone finishes, and
		// every unlisted code degrades.
		ErrorType errorType = ErrorType.degrade;
		switch (errorCode) {
		case -2500:
		case -2050:
		case -2035:
		case -2022:
		case -2021:
		case -2020:
		case -2019:
		case -2018:
		case -2017:
		case -2016:
		case -2015:
		case -2014:
		case -2013:
		case -2012:
		case -2011:
		case -2010:
		case -2004:
		case -2003:
		case -2002:
			if(request.getRetryTimes()>0){
				errorType = ErrorType.degrade;
			}else{
				errorType = ErrorType.retry;
			}
			break;
		case -2031:
		case -2030:
			errorType = ErrorType.degrade;
			break;
		case -2005:
			errorType = ErrorType.finsh;
			break;
		default:
			errorType = ErrorType.degrade;
			break;
		}
		return errorType;
	}
	
	/**
	 * Receives the raw session error code, on the no-network path and on the final failure path.
	 */
	public abstract void onError(int errorId);
	
	public abstract void onDataReceived(int dataIndex, int size, int statusCode, byte[] data);

	/**
	 * Its statusCode parameter gets the value from HeaderParser.parseErrorCode.
	 */
	public abstract void onHeadersReceived(int statusCode, Map<String, List<String>> headers);

	/**
	 * Called with the raw stream close status just before the finish event is sent.
	 */
	public abstract void onErrorCode(int errorCode);

	public abstract void onFinished();
	
	
	/**
	 * Goes through the timeout path, so it finishes with -10 with no network or offers the error
	 * to the dispatcher otherwise.
	 */
	public void onSubmitError() {
		timeoutTask.cancel();
		onTimeout("submitRequestError");
	}
	
	private synchronized void setRequestId(Object id){
		requestId = id;
	}
	
	private boolean checkRequestId(Object id){
		boolean isValid = false;
		synchronized(this){
			// A null on either side, for example before start or after a reset, makes every
			// callback count as stale.
			if( id!=null && requestId!=null){
				isValid = id.equals(requestId);
			}
		}
		if(!isValid){
			TBSdkLog.i("ANet.ACallback","requestId not match. rId:"+id+" requestId:"+requestId);
		}
		return isValid;
	}
	
	/**
	 * finsh ends the request with a finish event, while degrade and retry lead to the dispatcher
	 * or to retry().
	 */
	enum ErrorType {
		finsh,degrade,retry
	}
}

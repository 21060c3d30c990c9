/*
 * Carries one session event to ACallback.onSessionCallback; methodId picks the handler, and with
 * it which of the other fields are read.
 */
package anetwork.channel.anet;

import org.android.spdy.SpdySession;
import org.android.spdy.SuperviseConnectInfo;

public class ASessionCallbackParam {
	
	public enum MethodID {
		SPDYPINGRECVCALLBACK ,SPDYSESSIONCONNECTCB,SPDYSESSIONFAILEDERROR
	}
	
	MethodID methodId ;
	SpdySession session;
	long streamId;
	SuperviseConnectInfo connectInfo;
	int errorCode;
	Object data;

}

/*
 * Sends one-to-one and group chat messages through a shared helper, and forwards auto-reply
 * requests to the channel service. Each send wraps the caller's callback in a SendCallback, which
 * updates the message's send state, posts results to the main thread and records an analytics
 * event with the elapsed send time. The upload record store is built on the first send and then
 * reused for every later send from this instance, whatever account is passed.
 */
package com.alibaba.mobileim.gingko.presenter.message;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.mobileim.channel.ChannelService;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.callback.DataCallback;
import com.alibaba.mobileim.channel.constant.ChannelMode;
import com.alibaba.mobileim.channel.helper.SendMessageHelper;
import com.alibaba.mobileim.channel.upload.UploadRecordStore;
import com.alibaba.mobileim.channel.util.Logger;
import com.alibaba.mobileim.channel.util.UTWrapper;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.gingko.model.message.MediaMessage;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.upload.UploadRecordStoreImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageSender implements MsgReadedSender {

	private static final String TAG = MessageSender.class.getSimpleName();
	private UploadRecordStore store;
	/**
	 * Bound to the main looper, so every callback posted through it runs on the UI thread,
	 * whichever thread the channel reported on.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Lazy setup: the store is created only while null, keyed by the user id of the account given
	 * on that first call; later accounts reuse it.
	 */
	private void initStore(EgoAccount channel) {
		if (store == null) {
			Application application = IMChannel.getApplication();
			String userId = channel.getUserId();
			store = new UploadRecordStoreImpl(application, userId);
		}
	}

	@Override
	public void sendToConversation(EgoAccount channel, long conversationId, final YWMessage ywMessage,
			final DataCallback callback) {
		Message message = (Message) ywMessage;
		// Type 2 marks a group send, which SendCallback uses to pick the group analytics page.
		SendCallback sendCallback = new SendCallback(message, 2, callback);
		// The group path uses a fixed timeout of 10 rather than taking one from the caller.
		long timeout = 10;
		initStore(channel);
		SendMessageHelper.sendTribeMessage(channel, store, sendCallback, message, conversationId, (int) timeout);
	}
	
	@Override
	public void sendMessage(EgoAccount channel, String userId, final YWMessage ywMessage, long timeout,
			final DataCallback callback) {
		Message message = (Message) ywMessage;
		// The message shows as sending before the helper is called; SendCallback later moves it to
		// sended or back to init.
		message.setHasSend(YWMessageType.SendState.sending);
		SendCallback sendCallback = new SendCallback(message, 1, callback);
		initStore(channel);
		// The long timeout is narrowed to int here, so values above Integer.MAX_VALUE wrap.
		SendMessageHelper.sendP2PMessage(channel, store, sendCallback, message, userId, (int) timeout);
	}

	@Override
	public void requestAutoReply(EgoAccount channel, YWMessage ywMessage, long timeout, final DataCallback callback) {
		Message message = (Message) ywMessage;
		// In mode NONE the request is skipped and the callback is never called.
		if (IMChannel.getMode() != ChannelMode.Mode.NONE) {
			try {
				// The message content must be a JSON object; optString yields an empty string and
				// optJSONObject yields null for missing keys.
				JSONObject messageContent = new JSONObject(message.getContent());
				ChannelService.getInstance().reqAutoReply(channel, new DataCallback() {

					@Override
					public void onSuccess(final Object... result) {
						Logger.d(TAG,
								"reqAutoReply success");
						handler.post(new Runnable() {

							@Override
							public void run() {
								if (callback != null)
									callback.onSuccess(result);
							}
						});
					}

					@Override
					public void onError(final int errCode, final String errInfo) {
						Logger.e(TAG, "reqAutoReply error" + errCode + "  info:"
								+ errInfo);
						handler.post(new Runnable() {

							@Override
							public void run() {
								if (callback != null)
									callback.onError(errCode, errInfo);
							}
						});
					}

					@Override
					public void onProgress(final int percent) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								if (callback != null)
									callback.onProgress(percent);
							}
						});
					}
				}, messageContent.optString("serviceType"),
						messageContent.optJSONObject("data"),
						messageContent.optString("fromId"),
						messageContent.optString("toId"), (int) timeout);
			} catch (JSONException e) {
				// A parse failure is only printed, so the caller's callback receives no result or
				// error.
				e.printStackTrace();
			}
		}

	}

	private class SendCallback implements DataCallback {
		private DataCallback callback;
		private YWMessage message;
		/**
		 * Starting at -100 lets the first report through, since any progress of -95 or more beats
		 * it by over 4.
		 */
		protected int lastProgress = -100;
		/**
		 * Only 1 and 2 get analytics events; any other value skips reporting but still delivers
		 * callbacks.
		 */
		private long sendType = 0;//1表示单聊，2表示群聊发消息
		private long startTime;

		public SendCallback(YWMessage message, int value, DataCallback callback) {
			this.message = message;
			this.callback = callback;
			this.sendType = value;
			// Monotonic clock, so the measured send time is unaffected by wall-clock changes.
			this.startTime = SystemClock.elapsedRealtime();
		}
		
		@Override
		public void onProgress(final int progress) {
			Logger.d(TAG,
					"progress" + progress);
			// Only media messages forward progress, and only when it rises by more than 4 over the
			// last forwarded value; for example 0 is sent, 3 is dropped, and 5 is sent and becomes
			// the new baseline.
			if (message instanceof MediaMessage) {
				if (progress - lastProgress > 4) {
					lastProgress = progress;
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (callback != null)
								callback.onProgress(progress);
						}
					});
				}
			}
		}

		@Override
		public void onSuccess(Object... obj) {
			// If the message is not a Message, nothing happens here and the caller's callback is
			// never invoked.
			if (message instanceof Message) {
				Message mMessage = (Message) message;
				// Success requires exactly one result; a null or differently sized result array is
				// treated as a failure.
				if (obj != null && obj.length == 1) {
					mMessage.setHasSend(YWMessageType.SendState.sended);
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (callback != null)
								callback.onSuccess(message);
						}
					});
					// Time from SendCallback creation to the reply, in milliseconds, reported as a
					// string.
					long spendTime = SystemClock.elapsedRealtime() - startTime;
					 // Only subtypes 8, 0, 1, 2 and 4 are reported; each event carries the subtype
					 // as text, "1" for success and false for the flag; for example a subtype 0
					 // one-to-one send is recorded on the P2P page with event 65106.
					 if(mMessage.getSubType()==8){
						if(sendType==1){
							//单聊
	                         UTWrapper.commitEventSafely("Page_P2PChat", 65106, false, "8", "1", String.valueOf(spendTime), null);
						}else if(sendType==2){
							UTWrapper.commitEventSafely("Page_TribeChat", 65107, false, "8", "1", String.valueOf(spendTime), null);
						}
						 
					 }else if(mMessage.getSubType()==0){
						 if(sendType==1){
	                         UTWrapper.commitEventSafely("Page_P2PChat", 65106, false, "0", "1", String.valueOf(spendTime), null);
						 }else if(sendType==2){
							 UTWrapper.commitEventSafely("Page_TribeChat", 65107, false, "0", "1", String.valueOf(spendTime), null);
						 }
						 
					 }else if(mMessage.getSubType()==1){
						 if(sendType==1){
	                         UTWrapper.commitEventSafely("Page_P2PChat", 65106, false, "1", "1", String.valueOf(spendTime), null);
						 }else if(sendType==2){
							 UTWrapper.commitEventSafely("Page_TribeChat", 65107, false, "1", "1", String.valueOf(spendTime), null);
						 }
						 
					 }else if(mMessage.getSubType()==2){
						 if(sendType==1){
	                         UTWrapper.commitEventSafely("Page_P2PChat", 65106, false, "2", "1", String.valueOf(spendTime), null);
						 }else if(sendType==2){
							 UTWrapper.commitEventSafely("Page_TribeChat", 65107, false, "2", "1", String.valueOf(spendTime), null);
						 }
						 
					 }else if(mMessage.getSubType()==4){
						 if(sendType==1){
	                         UTWrapper.commitEventSafely("Page_P2PChat", 65106, false, "4", "1", String.valueOf(spendTime), null);
						 }else if(sendType==2){
							 UTWrapper.commitEventSafely("Page_TribeChat", 65107, false, "4", "1", String.valueOf(spendTime), null);
						 }
						
					}
				} else {
					// The state is reset to init so the message can be sent again, and the caller
					// sees it as error 0 with empty info.
					mMessage.setHasSend(YWMessageType.SendState.init);
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (callback != null)
								callback.onError(0, "");
						}
					});
				}
			}
		}

		@Override
		public void onError(final int errorCode, final String errorInfo) {
			if (message instanceof Message) {
				Message mMessage = (Message) message;
				// Any failure resets the state to init before reporting.
				mMessage.setHasSend(YWMessageType.SendState.init);
				long spendTime = SystemClock.elapsedRealtime() - startTime;
				// Same subtype table as onSuccess, but with the flag true and "0" as the result
				// code.
				if(mMessage.getSubType()==8){
					if(sendType==1){
						//单聊
                        UTWrapper.commitEventSafely("Page_P2PChat", 65106, true, "8", "0", String.valueOf(spendTime), null);
					}else if(sendType==2){
						UTWrapper.commitEventSafely("Page_TribeChat", 65107, true, "8", "0", String.valueOf(spendTime), null);
					}
					 
				 }else if(mMessage.getSubType()==0){
					 if(sendType==1){
                        UTWrapper.commitEventSafely("Page_P2PChat", 65106, true, "0", "0", String.valueOf(spendTime), null);
					 }else if(sendType==2){
						 UTWrapper.commitEventSafely("Page_TribeChat", 65107, true, "0", "0", String.valueOf(spendTime), null);
					 }
					 
				 }else if(mMessage.getSubType()==1){
					 if(sendType==1){
                        UTWrapper.commitEventSafely("Page_P2PChat", 65106, true, "1", "0", String.valueOf(spendTime), null);
					 }else if(sendType==2){
						 UTWrapper.commitEventSafely("Page_TribeChat", 65107, true, "1", "0", String.valueOf(spendTime), null);
					 }
					 
				 }else if(mMessage.getSubType()==2){
					 if(sendType==1){
                        UTWrapper.commitEventSafely("Page_P2PChat", 65106, true, "2", "0", String.valueOf(spendTime), null);
					 }else if(sendType==2){
						 UTWrapper.commitEventSafely("Page_TribeChat", 65107, true, "2", "0", String.valueOf(spendTime), null);
					 }
					 
				 }else if(mMessage.getSubType()==4){
					 if(sendType==1){
                        UTWrapper.commitEventSafely("Page_P2PChat", 65106, true, "4", "0", String.valueOf(spendTime), null);
					 }else if(sendType==2){
						 UTWrapper.commitEventSafely("Page_TribeChat", 65107, true, "4", "0", String.valueOf(spendTime), null);
					 }
					
				}
			}
			// Unlike onSuccess, the error is forwarded even when the message is not a Message.
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (callback != null)
						callback.onError(errorCode, errorInfo);
				}
			});
		}

	}
}

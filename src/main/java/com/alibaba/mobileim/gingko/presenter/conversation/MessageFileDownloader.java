/*
 * Downloads the file attached to a message, writes it to the given path and name, and records the
 * outcome on the message and in the message table. The channel download returns the bytes
 * directly, while progress is forwarded to the message and to the caller's callback. setSession
 * must be called before a download, because the database update takes the account id from the
 * session.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.ChannelContext;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.callback.DataCallback;
import com.alibaba.mobileim.channel.util.FileStore;
import com.alibaba.mobileim.conversation.FileDownloader;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.gingko.model.c.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.provider.message.MessageTable;
import com.alibaba.mobileim.gingko.presenter.account.LoginManager;

public class MessageFileDownloader extends FileDownloader {
	private LoginManager session;

	public void setSession(LoginManager session) {
		this.session = session;
	}

	@Override
	public void downloadFile(final YWMessage ywmessage,
			String filePath, String fileName, final DataCallback callback) {
		if(ywmessage != null && !TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(fileName)){
			// The message must be a Message instance, or this cast throws.
			final Message msg = (Message)ywmessage;
			msg.setDownloadProgress(0);
			String messageFileUrl = "";
			// Sub-type 1 downloads from the image preview URL; any other sub-type treats the
			// content as the URL.
			if (msg.getSubType() == 1) {
				messageFileUrl = msg.getImagePreUrl();
			} else {
				messageFileUrl = msg.getContent();
			}
			if(TextUtils.isEmpty(messageFileUrl)){
				if(callback != null){
					callback.onError(0, "文件地址为空");
				}
				return;
			}
			
			byte[] bytes = ChannelContext.getInstance().download(messageFileUrl,
					new DataCallback(){

						@Override
						public void onSuccess(Object... paramObjects) {
							if (callback != null) {
								callback.onSuccess(paramObjects);
							}
						}

						@Override
						public void onProgress(int progress) {
							msg.setDownloadProgress(progress);
							if(callback != null){
								callback.onProgress(progress);
							}
						}

						@Override
						public void onError(int code,
								String message) {
							if(callback != null){
								// Channel errors reach the caller with code 1 and the channel's
								// message.
								callback.onError(1, message);
							}
						}
				
			});
			
			// A null result marks the message failed, stores that state in the row matching
			// message id, sender and conversation, and reports code 8.
			if(bytes == null){
				((Message)ywmessage).setHasDownload(YWMessageType.DownloadState.fail);
				DataBaseUtils.updateAsync(IMChannel.getAppContext(),MessageTable.CONTENT_URI,
						session.getAccountId(), "messageId=? and sendId=? and conversationId=?",
						new String[]{String.valueOf(msg.getMsgId()), msg.getAuthorId(), msg.getConversationId()}, msg.getContentValues());
				if(callback != null){
					callback.onError(8, "下载文件失败");
				}
				return;
			}

			FileStore.saveBytes(filePath, fileName, bytes);
			msg.setHasDownload(YWMessageType.DownloadState.success);
			// Sub-type 2 keeps its read state after a download; other sub-types become read.
			if(msg.getSubType() != 2){
				msg.setHasRead(YWMessageType.ReadState.read);
			}
			DataBaseUtils.updateAsync(IMChannel.getAppContext(),
					MessageTable.CONTENT_URI,	session.getAccountId(), "messageId=? and sendId=? and conversationId=?",
					new String[]{String.valueOf(msg.getMsgId()), msg.getAuthorId(), msg.getConversationId()},msg.getContentValues());
			msg.setDownloadProgress(100);
			
			if(callback != null){
				callback.onSuccess();
			}
		}else {
			if(callback != null){
				callback.onError(6, "message 或者 targetFilePath 或者 taregetFileName 为空");
			}
		}
	}
}

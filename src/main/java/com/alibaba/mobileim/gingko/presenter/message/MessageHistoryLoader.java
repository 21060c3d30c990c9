package com.alibaba.mobileim.gingko.presenter.message;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.helper.ImageMsgPacker;
import com.alibaba.mobileim.channel.message.Message2;
import com.alibaba.mobileim.channel.message.template.TemplateMsg;
import com.alibaba.mobileim.channel.message.template.TemplateMsgParser;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.Logger;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.gingko.model.c.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.TemplateMessage;
import com.alibaba.mobileim.gingko.model.provider.Tables.MessageTable;
import com.alibaba.mobileim.gingko.presenter.account.LoginManager;
import com.alibaba.mobileim.gingko.presenter.contact.ContactController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Loads a conversation's stored messages page by page, newest first, and skips any message whose
 * key was already handed out by this loader.
 */
public abstract class MessageHistoryLoader {
	
	private static final String TAG = MessageHistoryLoader.class.getSimpleName();
	protected Context context;
	protected String ownerId;
	protected LoginManager presenterContext;
	
	protected String conversationId;
	protected YWConversationType conversationType;
	protected long startTime;
	protected EgoAccount channel;
	protected ContactController conversationInfo;
	/**
	 * key:消息的唯一标识<====>conversationId + msgId +sendId
	 */
	protected Set<String> seenKeys = Collections
			.synchronizedSet(new HashSet<String>());
	/**
	 * Cleared together with seenKeys in reset(); nothing shown here adds to it.
	 */
	protected Set<String> processedKeys = Collections
			.synchronizedSet(new HashSet<String>());

	/**
	 * Shared by all loaders and created only once, by the first loader built with a conversation.
	 * Loaders made by the other constructors never create it, so image previews are skipped until
	 * one exists.
	 */
	protected static ImageMsgPacker imagePacker;
	
	protected long lastMessageTime;
	
	public MessageHistoryLoader(Context context, LoginManager presenterContext) {
		this.context = context;
		this.presenterContext = presenterContext;
		this.channel = presenterContext.getChannel();
	}

	public MessageHistoryLoader(Context context,
			LoginManager presenterContext,
			String conversationId, YWConversationType conversationType) {
		this.context = context;
		this.ownerId = presenterContext.getAccountId();
		this.conversationId = conversationId;
		this.conversationType = conversationType;
		this.conversationInfo = presenterContext.getChatManager();
		this.channel = presenterContext.getChannel();
		this.presenterContext = presenterContext;
		if(imagePacker == null){
			imagePacker = new ImageMsgPacker(this.context);
		}
	}

	public MessageHistoryLoader(Context context, String ownerId) {
		this.context = context;
		this.ownerId = ownerId;
	}

	public MessageHistoryLoader(Context context,
			LoginManager presenterContext,
			String conversationId,
			YWConversationType type, long startTime) {
		this(context, presenterContext, conversationId, type);
		this.startTime = startTime;
	}

	/**
	 * The key joins the parts with no separator, so two different id pairs can give the same
	 * string, for example "ab" + "c" and "a" + "bc".
	 */
	protected static String buildKey(String conversationId, Message2 message) {
		StringBuilder sb = new StringBuilder(64);
		sb.append(conversationId).append(message.getMsgId())
				.append(message.getAuthorId());
		return sb.toString();
	}

	/**
	 * Rows come newest first, and the limit is added to the sort clause as text. A timeLimit of 0
	 * or less drops the time filter, so the first page starts at the newest row.
	 */
	private Cursor queryMessages(int limit, long timeLimit) {
		String selection = "deleted=? ";
		List<String> selectionArgs = new ArrayList<String>();
		selectionArgs.add("0");
		if (!TextUtils.isEmpty(conversationId)) {
			selection += " and conversationId=?";
			selectionArgs.add(conversationId);
		}

		if (timeLimit > 0) {
			selection += " and time<?";
			selectionArgs.add(String.valueOf(timeLimit));
		}
		return DataBaseUtils.query2(context,
				MessageTable.CONTENT_URI, ownerId, null, selection,
				selectionArgs.toArray(new String[selectionArgs.size()]),
				"time desc, _id desc limit " + limit);
	}

	/**
	 * Each query takes rows strictly older than lastMessageTime. If some rows come back as
	 * duplicates, the loop asks again for that many rows, so the caller still gets up to the
	 * requested number of new messages. The loop stops when a query returns no rows. If a whole
	 * page is new, limit becomes 0 and the loop also stops.
	 */
	protected List<Message> loadMessages(int limit){
		List<Message> messages = new LinkedList<Message>();
		Cursor cursor = null;
		do{
			try{
				cursor = queryMessages(limit, this.lastMessageTime);
				if (cursor != null && cursor.getCount() > 0) {
					int unreadCount = messages.size();
					fillMessages(messages, cursor, true);
					unreadCount = messages.size() - unreadCount;
					// fillMessages inserts at the front, so index 0 holds the oldest message so
					// far. Its time becomes the cursor for the next, older query.
					if (messages.size() > 0)
						this.lastMessageTime = messages.get(0).getTime();
					// 被跳过的重复消息数，作为下一次查询的条数
					limit = cursor.getCount() - unreadCount;
				}else{
					// No rows came back, so nothing older is left to load.
					limit = 0;
				}
			}finally{
				if(cursor != null){
					cursor.close();
					cursor = null;
				}
			}
		}while(limit > 0);
		return messages;
	}

	/**
	 * Walks the cursor newest to oldest and inserts each message at index 0, so the list ends up
	 * in time order, oldest first. A duplicate is dropped only when recordDupCount is true.
	 * Without it, a repeated message is still added, and its key stays in seenKeys.
	 */
	private void fillMessages(List<Message> messages, Cursor cursor,
			boolean recordDupCount) {
		Logger.d(TAG, "cursor count" + cursor.getCount());
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Message msg = null;
			// 模版消息
			if (cursor
					.getInt(cursor.getColumnIndex("mimeType")) == 65) {
				msg = new TemplateMessage(cursor);
				if (msg.getBlob() != null) {
					TemplateMsgParser tc = new TemplateMsgParser(
							(TemplateMsg) msg);
					// 用本地缓存的内容初始化
					int result = tc.parse(new String(msg
							.getBlob()));
					// If the cached blob does not parse, the blob is cleared and the row is saved
					// back, so later loads parse the text content instead.
					if (result <= 0) {// 初始化不成功
						msg.setBlob(null);
						updateMessage(msg);
					}
				} else if (!TextUtils.isEmpty(msg.getContent())) {
					TemplateMsgParser tc = new TemplateMsgParser(
							(TemplateMsg) msg);
					tc.parse(msg.getContent());
				}
			} else {
				msg = new Message(cursor);
				// 对于图片消息尝试获取图片预览
				if(msg.getSubType() == 1 && imagePacker != null 
						&& !TextUtils.isEmpty(msg.getImagePreUrl()) && !TextUtils.isEmpty(msg.getContent())
						&& msg.getImagePreUrl().startsWith("http") && msg.getImagePreUrl().indexOf("thumb_width") < 0){
					//需要先获取图片的大小，再生成带尺寸的预览URL
					if(msg.getWidth() > 0 && msg.getHeight() > 0){//如果消息中包含了图片的高度，直接采用
						msg.setPreviewUrl(buildPreviewUrl(msg.getImagePreUrl(), msg.getWidth(), msg.getHeight()));
						updateMessage(msg);
					}else{//计算预览
						// No stored size, so the size is worked out from the content. The packer's
						// preview size is then kept on the message and saved with the new URL.
						Rect sizeRect = msg.generateImageSize(msg.getContent());
						Rect finalSizeRect = imagePacker.getPreviewSize(sizeRect);
						msg.setWidth(finalSizeRect.width());
						msg.setHeight(finalSizeRect.height());
						msg.setPreviewUrl(buildPreviewUrl(msg.getImagePreUrl(), finalSizeRect.width(), finalSizeRect.height()));
						updateMessage(msg);
					}
				}
			}

			// 消息已在页面展示时跳过。
			if (!seenKeys.add(buildKey(msg.getConversationId(),
					msg)) && recordDupCount) {
				Logger.d(TAG,
						"msg duplicate" + msg.getMsgId());
			} else {
				msg.setAuthorName(resolveAuthorName(msg.getAuthorId(),
						msg.getAuthorName()));
				messages.add(0, msg);
			}
			cursor.moveToNext();
		}
	}

	private String buildPreviewUrl(String originUrl, int width, int height){
		String finalUrl = "";
		if(TextUtils.isEmpty(originUrl)){
			return finalUrl;
		}
		if(originUrl.indexOf('?') == -1){
			originUrl += "?";
		}
		if(!TextUtils.isEmpty(originUrl)){
			finalUrl = originUrl;
			finalUrl += "&thumb_width=" + width + "&thumb_height=" + height;
		}
		return finalUrl;
	}
	


	/**
	 * For P2P and SHOP chats, the name comes from the contact entry. Other chats use the name
	 * stored on the message. If both are empty, the short form of the author id is used.
	 */
	protected String resolveAuthorName(String authorId, String defaultName) {
		String authorName = null;
        if(conversationType == YWConversationType.P2P || conversationType == YWConversationType.SHOP){
        	if(conversationInfo != null){
        		authorName = conversationInfo.getContact(authorId).getShowName();
        	}
        }else{
        	authorName = defaultName;
        }
        
		if (TextUtils.isEmpty(authorName)) {
			if(TextUtils.isEmpty(defaultName)){
				authorName = AccountUtils.getShortUserId(authorId);
			}else{
				authorName = defaultName;
			}
		}
		return authorName;
	}

	/**
	 * Unlike loadMessages, this includes rows at exactly the given time (<=). It also never drops
	 * duplicates, since recordDupCount is false.
	 */
	protected List<Message> loadMessagesBefore(long time,
			List<Message> excludes, int limit) {

		List<String> selectionArgs = new ArrayList<String>();
		StringBuilder selection = new StringBuilder("conversationId=?");
		selectionArgs.add(conversationId);
		if (time > 0) {
			selection.append(" and time<=?");
			selectionArgs.add(String.valueOf(time));
		}

		List<Message> messages = new ArrayList<Message>();
		Cursor cursor = null;
		try {
			cursor = queryWithExclusions(selection, selectionArgs,
					excludes, limit);
			if (cursor == null || cursor.getCount() <= 0) {
				return messages;
			}
			// 填充消息
			fillMessages(messages, cursor, false);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return messages;
	}

	/**
	 * Each excluded message adds one more "messageId !=?" condition. When selection is null, the
	 * result is null, which loadMessagesBefore treats as no rows.
	 */
	private Cursor queryWithExclusions(StringBuilder selection,
			List<String> selectionArgs, List<Message> excludes, int limit) {
		Cursor cursor = null;
		if (selection != null) {
			if (excludes != null) {
				for (Message message : excludes) {
					selection.append(" and messageId !=?");
					selectionArgs.add(String.valueOf(message.getMsgId()));

					if (IMChannel.DEBUG)
						Logger.d("mStartEdgeMessage",
								"AutoCloudChatManager ===mStartEdgeMessage == "
										+ message.getContent());
				}
			}
			selection.append(" and deleted = ?");
			selectionArgs.add("0");

			cursor = DataBaseUtils.query2(context,MessageTable.CONTENT_URI,ownerId,null,selection.toString(),selectionArgs.toArray(new String[selectionArgs.size()]), "time desc, _id desc limit " + limit);
		}
		return cursor;
	}

	/**
	 * Rows are matched by message id, sender and conversation together. The write is asynchronous,
	 * so it may not be finished when this returns.
	 */
	protected void updateMessage(Message message) {
		StringBuilder selection = new StringBuilder(64);
		selection.append("messageId").append("=? and ")
				.append("sendId").append("=? and ")
				.append("conversationId").append("=?");

		DataBaseUtils.updateAsync(context,MessageTable.CONTENT_URI,ownerId,selection.toString(),new String[]{String.valueOf(message.getMsgId()), message.getAuthorId(), message.getConversationId()},message.getContentValues());
	}

	/**
	 * Lets the next loadMessages start again from the newest row and return messages that were
	 * seen before.
	 */
	protected void reset() {
		seenKeys.clear();
		processedKeys.clear();
		this.lastMessageTime = 0;
	}

}

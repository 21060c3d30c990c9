/*
 * Converts channel messages (Message2 and subclasses) into app Message objects, and resolves
 * images that arrive only as an md5 reference. createMessage copies the common fields through
 * fillWebMessage, then adds the fields for each subtype. For subtype 6 the content is an md5 name.
 * It is first matched against the built-in GIF expressions. If that fails, fillFromMd5Cache copies
 * a resolved image from imageCache or queues the message in pendingMd5Messages. When an
 * ImageMd5Message later arrives, fromChannelMessage fills the queued messages, or the stored rows
 * whose content equals the md5. Both maps are static, so every converter instance shares them.
 */
package com.alibaba.mobileim.gingko.presenter.message;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.message.AudioMessage;
import com.alibaba.mobileim.channel.message.ImageMd5Message;
import com.alibaba.mobileim.channel.message.ImageMessage;
import com.alibaba.mobileim.channel.message.Message2;
import com.alibaba.mobileim.channel.message.template.TemplateChannelMessage;
import com.alibaba.mobileim.channel.util.FileChecksum;
import com.alibaba.mobileim.channel.util.Logger;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.gingko.model.c.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.message.GifExpressions;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.TemplateMessage;
import com.alibaba.mobileim.gingko.model.provider.ProviderConstants;
import com.alibaba.mobileim.utility.LRUMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 频道消息转成web消息
 */
public class MessageConverter {
	private static final String TAG = MessageConverter.class.getSimpleName();
	/**
	 * Messages whose image is not yet known, keyed by md5. fillFromMd5Cache adds to this map, and
	 * loadMd5Messages removes the whole list when the image details arrive.
	 */
	private static Map<String, List<Message>> pendingMd5Messages = new LRUMap<String, List<Message>>();
	/**
	 * Resolved image details keyed by md5. Entries are added only when an ImageMd5Message matched
	 * neither a queued message nor a stored row, so later md5 messages can be filled at once.
	 */
	private static Map<String, Message> imageCache = new LRUMap<String, Message>();
	private String[] gifFileIds = GifExpressions.FILE_IDS;
	private String[] gifPaths = GifExpressions.PATHS;
	/**
	 * Built lazily by findGifUrl, one entry per gifPaths index, holding the MD5 of that
	 * expression's URL plus ".gif". It stays null until the first subtype-6 ".gif" lookup.
	 */
	private String[] gifMd5Names;
	private String baseUrl = "http://download.taobaocdn.com/tbsc/client/taotoy/";
	private Context context;
	private String accountId;

	public MessageConverter(Context context, String uid) {
		this.context = context;
		this.accountId = uid;
		WXType.WXEnvType envtype = IMChannel.getEnvType();
		// The daily environment swaps in other file ids. Because gifMd5Names is hashed from
		// gifFileIds later, the md5 names differ between environments.
		if (envtype == WXType.WXEnvType.daily) {
			gifFileIds = GifExpressions.DAILY_FILE_IDS;
		}
	}

    /**
     * 读取md5的值
     * @param md5
     * @param msg
     * @return
     */
	private List<Message> loadMd5Messages(String md5, Message msg) {
		// Using remove rather than get means a queued list is filled only once; a second
		// ImageMd5Message with the same md5 then goes to the database branch.
		List<Message> result = pendingMd5Messages.remove(md5);

        //内存中是否有对应的md5
		if (result != null) {
			Logger.d(TAG, "getMd5CacheMsg" + md5 + msg.getMsgId());
			// The queued messages are updated in place and returned; they are not written back to
			// the database here.
			for (Message md5Msg : result) {
				md5Msg.setSubType(msg.getSubType());
				md5Msg.setContent(msg.getContent());//原图的url
				md5Msg.setPreviewUrl(msg.getImagePreUrl());//预览图的url
				md5Msg.setPlayTime(msg.getPlayTime());
				md5Msg.setFileSize(msg.getFileSize());
				md5Msg.setHeight(msg.getHeight());
				md5Msg.setWidth(msg.getWidth());
			}
		} 
        else {
            //内存中没有，从数据库中查找
			Logger.d(TAG, "getMd5CacheMsg" + md5);
			result = new ArrayList<Message>();
			Cursor cursor = null;
			try {
				// Unresolved messages had their content set to the md5 by fillFromMd5Cache, so
				// stored rows for this account are found by content equal to the md5.
				cursor = DataBaseUtils.query2(context, ProviderConstants.MessageTable.CONTENT_URI,
                        accountId, null, "content=?",
                        new String[] { md5 }, null);
				if (cursor != null && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						Message md5Message = new Message(cursor);
						md5Message.setContent(msg.getContent());
						md5Message.setPreviewUrl(msg.getImagePreUrl());
						md5Message.setPlayTime(msg.getPlayTime());
						md5Message.setFileSize(msg.getFileSize());
						md5Message.setSubType(msg.getSubType());
						md5Message.setHeight(msg.getHeight());
						md5Message.setWidth(msg.getWidth());
						result.add(md5Message);
					}
				} 
                else {
					// Nothing is waiting for this image, so it is kept for later subtype-6
					// messages; the two filled branches above do not add to imageCache.
					imageCache.put(md5, msg);
				}

			} 
            finally {
				// The cursor is closed even if reading a row throws.
				if (cursor != null){
					cursor.close();
				}
			}
		}
		// Returns an empty list, not null, when nothing matched.
		return result;
	}

    /**
     * 将频道消息转化成消息
     * @param channelMsg
     * @return
     */
	protected List<Message> fromChannelMessage(ImageMd5Message channelMsg) {
		// A template that carries only the image details; loadMd5Messages copies them onto the
		// matching messages.
		Message messageImage = new Message();
		messageImage.setPreviewUrl(channelMsg.getImagePreUrl());//预览图的URL
		messageImage.setWidth(channelMsg.getWidth());
		messageImage.setHeight(channelMsg.getHeight());
		messageImage.setContent(channelMsg.getContent());//原图的URL
		messageImage.setFileSize(channelMsg.getFileSize());
		// Subtype 4 marks a GIF and 1 a still image, decided by FileChecksum.isGif on the content
		// URL.
		if (FileChecksum.isGif(channelMsg.getContent())) {
			messageImage.setSubType(4);
		} 
        else {
			messageImage.setSubType(1);
		}
		return loadMd5Messages(channelMsg.getMd5(), messageImage);//md5里面有信息，描述了content
	}

    /**
     * 用md5的值补充消息
     * @param cachedMd5
     * @param msg
     */
	private void fillFromMd5Cache(String cachedMd5, Message msg) {
		Message md5Msg = imageCache.get(cachedMd5);//如果内存里有
		// Hit: the image was resolved earlier, so its URL, preview, size, subtype and dimensions
		// are copied straight in.
		if (md5Msg != null) {
			Logger.d(TAG, "Type_MD5 imageCahce" + cachedMd5);
			// md5匹配上
			msg.setContent(md5Msg.getContent());//原图的URL
			msg.setPreviewUrl(md5Msg.getImagePreUrl());
			msg.setPlayTime(md5Msg.getPlayTime());
			msg.setFileSize(md5Msg.getFileSize());
			msg.setSubType(md5Msg.getSubType());
			msg.setWidth(md5Msg.getWidth());
			msg.setHeight(md5Msg.getHeight());
		} 
        else {
			//设置好msg的content
			Logger.d(TAG, "Type_MD5 md5Cahce" + cachedMd5);
			// Miss: the content stays as the md5 so that loadMd5Messages can later find this
			// message by content, and it is queued under that md5.
			msg.setContent(cachedMd5);
			List<Message> list = pendingMd5Messages.get(cachedMd5);//判断内存是否有了对应的MD5
			// More than one message can wait on the same md5; they share one list.
			if (list != null) {
				list.add(msg);
			} 
            else {
				List<Message> newlist = new ArrayList<Message>();
				newlist.add(msg);
				pendingMd5Messages.put(cachedMd5, newlist);
			}
		}
	}

    /**
     * 将二进制原始消息转化成web消息
     * @param msg
     * @param defaultDisplayName
     * @return
     */
	public Message createMessage(Message2 msg, String defaultDisplayName) {
		// Every branch below assigns web, so the result is never null.
		Message web = null;

        //消息类型分别转化
		switch (msg.getSubType()) {
		case 2: {//语音
			AudioMessage audio = (AudioMessage) msg;
			web = new Message();
			fillWebMessage(web, msg, defaultDisplayName);
			web.setPlayTime(audio.getPlayTime());
			web.setFileSize(audio.getFileSize());
			break;
		}
		case 1: {//图片
			// The cast assumes a subtype-1 channel message is always an ImageMessage, and likewise
			// for the casts in the audio, GIF and template cases.
			ImageMessage picMsg = (ImageMessage) msg;
            //先用频道消息转化成消息
			web = new Message();
			fillWebMessage(web, msg, defaultDisplayName);
			web.setPreviewUrl(picMsg.getImagePreUrl());//设置预览图
			web.setFileSize(picMsg.getFileSize());
			web.setWidth(picMsg.getWidth());
			web.setHeight(picMsg.getHeight());
			// A picture whose content is a GIF is promoted to subtype 4, overriding the subtype
			// copied by fillWebMessage.
			if (FileChecksum.isGif(picMsg.getContent())) {
				web.setSubType(4);
			}
			break;
		}
		case 4: {//GIF图片
			ImageMessage gifMsg = (ImageMessage) msg;
			web = new Message();
			fillWebMessage(web, msg, defaultDisplayName);
			web.setPreviewUrl(gifMsg.getImagePreUrl());
			web.setFileSize(gifMsg.getFileSize());
			web.setWidth(gifMsg.getWidth());
			web.setHeight(gifMsg.getHeight());
			break;
		}
		case 8: {//地理位置
            //先用频道消息转化成消息
			web = new Message();
			fillWebMessage(web, msg, defaultDisplayName);
			web.setLatitude(msg.getLatitude());
			web.setLongitude(msg.getLongitude());
			break;
		}
		// These subtypes are handled the same way as the default branch: common fields plus the
		// blob.
		case -3:
		case -1:
		case 0:
		case 7: {
            //先用频道消息转化成消息
			web = new Message();
			fillWebMessage(web, msg, defaultDisplayName);
			web.setBlob(msg.getBlob());
			break;
		}
		case 6: {//获取预览图
			web = new Message();
			fillWebMessage(web, msg, defaultDisplayName);//content信息被更新成md5
			// A ".gif" content may name a built-in expression. If found, it becomes subtype 4 with
			// the expression's URL, and no md5 resolution is needed.
			if (web.getContent() != null && web.getContent().endsWith(".gif")) {
				String gifUrl = findGifUrl(web.getContent());
				if (!TextUtils.isEmpty(gifUrl)) {
					web.setSubType(4);
					web.setContent(gifUrl);
				} 
                else {
					fillFromMd5Cache(web.getContent(), web);
				}
			} 
            else {
                //拿原图和md5
				fillFromMd5Cache(web.getContent(), web);
			}

			// Set after fillFromMd5Cache, so the channel's preview URL replaces any preview copied
			// from imageCache.
			if (msg instanceof ImageMessage) {
				web.setPreviewUrl(((ImageMessage) msg).getImagePreUrl());//拿到了预览图的URL
			}

			break;
		}
		case 17:
		case 66:
			web = new Message();
			fillWebMessage(web, msg, defaultDisplayName);
			break;
		case 65: {//模板
			// Subtype 65 builds a TemplateMessage, so callers receive that subclass typed as
			// Message.
			TemplateMessage tempWeb = new TemplateMessage();
			web = tempWeb;
			fillWebMessage(tempWeb, msg, defaultDisplayName);
			TemplateChannelMessage webTemplate = (TemplateChannelMessage) msg;
			tempWeb.setTmpid(webTemplate.getTmpid());
			
			tempWeb.setTmp(webTemplate.getTmp());
			tempWeb.setTitle(webTemplate.getTitle());
			tempWeb.setSummary(webTemplate.getSummary());
			tempWeb.setIcon(webTemplate.getIcon());
			
			tempWeb.setGroupid(webTemplate.getGroupid());
			tempWeb.setGroupType(webTemplate.getGroupType());
			tempWeb.setDegreeText(webTemplate.getDegreeText());
			tempWeb.setDegreeType(webTemplate.getDegreeType());
			tempWeb.setExpiretime(webTemplate.getExpiretime());
			
			tempWeb.setAction(webTemplate.getAction());
			tempWeb.setUsertrackArgs(webTemplate.getUsertrackArgs());
			tempWeb.setData(webTemplate.getData());
			tempWeb.setLayout(webTemplate.getLayout());

			break;
		}
		default:
			web = new Message();
			fillWebMessage(web, msg, defaultDisplayName);
			web.setBlob(msg.getBlob());
			break;
		}
		return web;
	}

    /**
     * 用channel消息的某些值填补web消息
     * @param webMessage
     * @param channelMsg
     * @param defaultDisplayName
     */
	private void fillWebMessage(Message webMessage, Message2 channelMsg, String defaultDisplayName) {
		// Copies the fields shared by all subtypes. The author name is always defaultDisplayName,
		// the send state is always sended, and the copied subtype may be overridden by
		// createMessage.
		webMessage.setAuthorId(channelMsg.getAuthorId());
		webMessage.setAuthorName(defaultDisplayName);
		webMessage.setContent(channelMsg.getContent());
		webMessage.setMsgId(channelMsg.getMsgId());
		webMessage.setTime(channelMsg.getTime());
		webMessage.setHasSend(YWMessageType.SendState.sended);
		webMessage.setSubType(channelMsg.getSubType());
		webMessage.setFrom(channelMsg.getFrom());
		webMessage.setSecurity(channelMsg.getSecurity());
		webMessage.setSecurityTips(channelMsg.getSecurityTips());
	}

	/**
	 * Builds the 80x80 GIF URL from the base URL, path i and file id i, using the same format that
	 * findGifUrl hashes. Returns null when either array is null or i is negative.
	 */
	private String buildGifUrl(int i) {
		if (gifPaths != null && gifFileIds != null && i >= 0
				&& i <= gifPaths.length) {
			StringBuilder sb = new StringBuilder(64);
			sb.append(baseUrl).append(gifPaths[i])
					.append("?type=1&suffix=gif&width=80&height=80&fileId=")
					.append(gifFileIds[i]);
			return sb.toString();

		}
		return null;
	}

	private String findGifUrl(String md5) {
		if (gifMd5Names == null && gifPaths != null && gifFileIds != null) {
			gifMd5Names = new String[gifPaths.length];
			for (int i = 0, len = gifPaths.length; i < len; i++) {
				StringBuilder sb = new StringBuilder(64);
				sb.append(baseUrl).append(gifPaths[i])
						.append("?type=1&suffix=gif&width=80&height=80&fileId=")
						.append(gifFileIds[i]);

				// Each name is the MD5 of the full expression URL plus ".gif". For example, if
				// content equals the name at index 3, buildGifUrl(3) rebuilds the exact URL that
				// was hashed.
				String md5Name = FileChecksum.getMD5Value(sb.toString());
				gifMd5Names[i] = md5Name + ".gif";
				
			}
		}

		// A linear search; the first matching index wins, and null means the content is not a
		// built-in expression.
		if (gifMd5Names != null) {
			for (int i = 0, len = gifMd5Names.length; i < len; i++) {
				if (gifMd5Names[i].equals(md5)) {
					return buildGifUrl(i);
				}
			}
		}
		return null;
	}

}

/*
 * Turns message JSON from the cloud into Message2 items. parseMessages and parseMessageList walk a
 * message array, work out sender ids and call parseMessage for each entry. parseMessage reads the
 * type from the high byte of "type". It handles template messages, single-object payloads and
 * arrays of [kind, value] segments, and fillImageInfo and fillImageSize reclassify text segments
 * as images, GIFs or voice clips from their URL. The URL patterns and the listener are static, so
 * setUrlPatterns and setListener change behaviour for every later parse in the process.
 */
package com.alibaba.mobileim.channel.cloud.parser;

import android.graphics.Rect;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.helper.ImageMsgPacker;
import com.alibaba.mobileim.channel.message.Message2;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.message.template.TemplateMsg;
import com.alibaba.mobileim.channel.message.template.TemplateMsgPacker;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.Base64Util;
import com.alibaba.mobileim.channel.util.FileChecksum;
import com.alibaba.mobileim.channel.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser {
	
	private static Listener listener = new Listener() {
	};
	/**
	 * These are whole-string regexes checked with String.matches in fillImageInfo. setUrlPatterns
	 * can replace them.
	 */
	private static String imgUrlPattern = "^(http:)?//img[0-9][0-9]\\.((taobaocdn\\.com)|(daily\\.taobaocdn\\.net)).*";
	private static String ftsUrlPattern = "^(http:)?//ftsproxy\\.wangxin\\.((taobao\\.com)|(daily\\.taobao\\.net)).*";
	private static String interfaceUrlPattern = "^(http:)?//interface\\.((im\\.taobao\\.com)|(im\\.daily\\.taobao\\.net)).*";

	public static void setListener(Listener _listener) {
		listener = _listener;
	}

	public interface Listener {
	}

	/**
	 * Makes sure a '?' is present and then appends the size parameters. For example, "u" with 120
	 * and 90 becomes "u?&thumb_width=120&thumb_height=90", and empty input gives "".
	 */
	private static String appendThumbParams(String url, int width, int height) {
		if (TextUtils.isEmpty(url))
			return "";
		if (url.indexOf('?') == -1) {
			url = url + "?";
		}
		if (!TextUtils.isEmpty(url)) {
			url += ("&thumb_width=" + width + "&thumb_height=" + height);
		}
		return url;
	}

	/**
	 * Splits the part after the first '?' on '&' and URL-decodes each key=value pair. For example,
	 * "x?type=1&width=200" gives {type=1, width=200}.
	 */
	public final static Map<String, String> parseQuery(final String url) {
		Map<String, String> map = new HashMap<String, String>();
		if (TextUtils.isEmpty(url)) {
			return map;
		}
		int index = url.indexOf('?');
		if(index<0) {
		    return map;
		}
        String query = url.substring(index + 1);
        StringTokenizer st = new StringTokenizer(query, "&");
        while (st.hasMoreTokens()) {
            String tmp = st.nextToken();
            int i = tmp.indexOf('=');
            if (i >= 0) {
            	try {
            		// Splitting on '=' keeps only the first two tokens, so "a=b=c" stores a=b. A
            		// pair with no value, such as "a=", throws NoSuchElementException and is
            		// skipped.
            		StringTokenizer st2 = new StringTokenizer(tmp, "=");
					String key = URLDecoder.decode(st2.nextToken(), "UTF-8");
					String value = URLDecoder.decode(st2.nextToken(), "UTF-8");
	                map.put(key, value);
				}
            	catch(NoSuchElementException e){
            		Logger.error("WxException",e.getMessage(),e);
            	}
            	catch (UnsupportedEncodingException e) {
            		Logger.error("WxException",e.getMessage(),e);
				}
            	catch(IllegalArgumentException e) {
            		Logger.error("WxException",e.getMessage(),e);
            	}
            }
        	
        }
		return map;
	}
	
	/**
	 * The sender carries over between entries: once an entry supplies "fromid" or "uid" (uid
	 * wins), later entries without either key reuse it. Entries with an empty sender are dropped.
	 * A JSONException stops the loop but keeps the messages already parsed.
	 */
	static List<Message2> parseMessages(JSONObject result, String actorId, String peerId) {
		List<Message2> messageItems = new ArrayList<Message2>();
		if (result != null) {
			try {
				JSONArray msgs = result.getJSONArray("msgs");
				String fromId = peerId;
				String toId = actorId;
				for (int i = 0; i < msgs.length(); i++) {
					JSONObject msg = msgs.getJSONObject(i);
					if (msg.has("fromid")) {
						fromId = msg.getString("fromid");
					}
					if(msg.has("uid")){
						fromId = msg.getString("uid");
					}
					if (!TextUtils.isEmpty(fromId)) {
						String from = AccountUtils.isTaobaoId(fromId) ? AccountUtils.tbIdToHupanId(fromId) : fromId;
						if (AccountUtils.isTaobaoId(toId))
							toId = AccountUtils.tbIdToHupanId(toId);
						List<Message2> items = MessageParser.parseMessage(msg, toId, from);
						messageItems.addAll(items);
					}
				}
			} catch (JSONException e) {
				Logger.error("WxException",e.getMessage(),e);
			}
		}
		return messageItems;
	}

	/**
	 * The "uuid" value is the base message id, and each item produced gets that base plus its
	 * position in the result. When groupId is a converted id, it replaces actor, so "direction" 0
	 * then marks the group as the sender.
	 */
	public static List<Message2> parseMessage(JSONObject msg, String actor, String peer) throws JSONException {
		int type = -1;
		List<Message2> retList = new ArrayList<Message2>();
		long ts = msg.getLong("uuid");
		String groupId = null;
		if (msg.has("groupId")) {
			groupId = msg.getString("groupId");
			if (AccountUtils.isTaobaoId(groupId)) {
				groupId = AccountUtils.tbIdToHupanId(groupId);
				actor = groupId;
			}
		}
		String from = peer;
		if (msg.has("from")) {
			from = msg.getString("from");
			if (AccountUtils.isTaobaoId(from)) {
				from = AccountUtils.tbIdToHupanId(from);
			}

		} else if (msg.has("direction") && msg.getInt("direction") == 0) {
			from = actor;
		}
		long timeStamp = 0;
		if (msg.has("time"))
			timeStamp = msg.getLong("time");

		if (msg.has("type")) {
			// the message type is kept in the high byte
			type = (msg.getInt("type") >> 24) & 0xff & 0xffff;
			if (type == 2) { // 模板消息
				JSONObject originalTemplateMsg = msg.getJSONObject("msg");
				// The post-increment hands the template the original uuid. The later increment has
				// no effect because the method returns in this branch.
				TemplateMsg templateMsg = new TemplateMsg(ts++);
				templateMsg.setTime(timeStamp);
				templateMsg.setAuthorId(from);
				templateMsg.setContent(originalTemplateMsg.toString());
				templateMsg.setSubType(65);
				TemplateMsgPacker msgPacker = new TemplateMsgPacker(templateMsg, new ImageMsgPacker(
						IMChannel.getAppContext()));
				// A zero from unpack keeps the message with its data cleared; any other result
				// replaces it with null before it is added.
				if (msgPacker.unpack(originalTemplateMsg.toString()) == 0) {
					templateMsg.setData((byte[]) null);
				} else {
					templateMsg = null;
				}
				retList.add(templateMsg);
				return retList;
			}
		}

		Message2 m = null;
		MessageItem messageItem = null;
		if (msg.has("msg")) {
			JSONArray payloads = null;
			int front = -1;
			JSONObject payloadsJson = null;
			// Type 4 carries one JSON object instead of a segment array. It becomes a single item
			// whose content is that JSON text, with subtype 66 if "from" is present and 17
			// otherwise.
			if (type == 4) {
				payloadsJson = msg.getJSONObject("msg");
				if (msg.has("from")) {
					front = 66;
				} else {
					front = 17;
				}
			} else {
				payloads = msg.getJSONArray("msg");
				// An empty segment array yields an empty list.
				if (payloads.length() <= 0) {
					return retList;
				}
			}
			if (payloadsJson != null) {
				if (m == null) {
					m = new MessageItem();
				}
				((MessageItem) m).setSubType(front);
				((MessageItem) m).setMsgId(ts + retList.size());
				((MessageItem) m).setTime(timeStamp);
				((MessageItem) m).setContent(payloadsJson.toString());
				((MessageItem) m).setAuthorId(from);

				retList.add(m);
				return retList;
			}

			boolean isEnd = false;
			// Each segment must be a [kind, value] pair; segments of any other length are ignored.
			// T is text, P a picture, G a file, A a flag for the next text and Z extra size info.
			for (int i = 0; i < payloads.length(); i++) {
				JSONArray payload = payloads.getJSONArray(i);
				if (payload.length() == 2) {
					String type2 = payload.getString(0);
					int subType = 0;
					if ("T".equals(type2) || "P".equals(type2) || "G".equals(type2)) {
						String content = payload.getString(1).trim();
						if (!TextUtils.isEmpty(content)) {
							if ("P".equals(type2))
								subType = 1;
							else if ("G".equals(type2))
								subType = 8;
							// Consecutive T segments are merged while the previous item is still
							// plain text, and the joined content is classified again. For example,
							// ["T","hi "] and ["T","there"] become one item "hithere", because
							// each value is trimmed.
							if (subType == 0 && messageItem != null && messageItem.getSubType() == subType) {
								((MessageItem) messageItem).setContent(messageItem.getContent() + content);
								fillImageInfo(messageItem);
							} else {
								messageItem = new MessageItem();
								((MessageItem) messageItem).setSubType(subType);
								((MessageItem) messageItem).setMsgId(ts + retList.size());
								((MessageItem) messageItem).setTime(timeStamp);
								((MessageItem) messageItem).setContent(content);
								((MessageItem) messageItem).setAuthorId(from);
								// A G segment throws away anything parsed before it and returns a
								// single item that keeps the base uuid as its id.
								if (subType == 8) {
									retList.clear();
									((MessageItem) messageItem).setMsgId(ts);
									FileChecksum.fill(content, messageItem);
									retList.add(messageItem);
									return retList;
								}
								if (subType == 0)
									fillImageInfo(messageItem);
								else if (subType == 1)
									fillImageSize(messageItem);
								retList.add(messageItem);
							}
							// After an A flag from someone other than the actor, the next
							// plain-text item that has security 0 is followed by a warning item
							// about links of unknown safety. It is then marked with security 1, so
							// the warning is added once.
							if (isEnd && messageItem.getSecurity() == 0 && subType == 0) {
								m = new MessageItem(ts + retList.size());
								((MessageItem) m).setTime(timeStamp);
								((MessageItem) m).setAuthorId(from);
								((MessageItem) m).setSubType(-3);
								((MessageItem) m).setContent("对方消息中包含的链接安全性未知，请谨慎访问");
								retList.add(m);
								isEnd = false;
								((MessageItem) messageItem).setSecurity(1);
							}
						}

					} else if ("A".equals(type2)) {
						if (!TextUtils.equals(actor, from)) {
							String s = payload.getString(1).trim();
							if (s.equalsIgnoreCase("0")) {
								isEnd = true;
							}
						}
					} else if ("Z".equals(type2)) {
						// base64 encoded JSON with extra info such as imgSize
						String page = payload.getString(1).trim();
						if (!TextUtils.isEmpty(page)) {
							try {
								String exInfos = new String(Base64Util.decode(page, 0));
								JSONObject s = new JSONObject(exInfos);
								// The width and height apply to the most recent item; if no item
								// exists yet, they are dropped. Errors in decoding or parsing are
								// logged, and parsing continues.
								if (s.has("imgSize")) {
									JSONObject imgInfo = s.getJSONObject("imgSize");
									int w = imgInfo.getInt("w");
									int h = imgInfo.getInt("h");
									if (messageItem != null) {
										((MessageItem) messageItem).setWidth(w);
										((MessageItem) messageItem).setHeight(h);
									}
								}
							} catch (Exception e) {
								Logger.error("WxException",e.getMessage(),e);
							}
						}
					}
				}
			}
			return retList;
		}
		return retList;
	}

	

	/**
	 * The checks run in this order: query type 1 (image), type 4 on an interface-host URL, type 2
	 * (voice), image-host URL, file-proxy URL, and otherwise plain text. Image and voice branches
	 * strip all whitespace from the stored URL, while the text branch keeps the content unchanged.
	 */
	private static void fillImageInfo(MessageItem message) {
		String urlStr = message.getContent();
		Map<String, String> map = parseQuery(message.getContent());
		String type = map.get("type");
		if ((type != null && type.equals("1"))) {
			message.setSubType(1);
			String mediaSize = map.get("mediaSize");
			String suffix = map.get("suffix");
			String w = map.get("width");
			String h = map.get("height");
			urlStr = urlStr.replaceAll("\\s", "");
			message.setContent(urlStr);
			ImageMsgPacker packer = new ImageMsgPacker(IMChannel.getAppContext());
			Rect rect = packer.getDefaultRect();
			int defaultW = rect.width();
			int defaultH = rect.height();
			// Only all-digit width and height are used, scaled through scaleRect; anything else
			// keeps the packer's default rectangle.
			if (w != null && TextUtils.isDigitsOnly(w) && h != null && TextUtils.isDigitsOnly(h)) {
				int width = Integer.parseInt(w);
				int height = Integer.parseInt(h);
				rect.set(0, 0, width, height);
				rect = packer.scaleRect(rect);
				defaultW = rect.width();
				defaultH = rect.height();
			}
			message.setHeight(defaultH);
			message.setWidth(defaultW);
			if (mediaSize != null && TextUtils.isDigitsOnly(mediaSize)) {
				message.setFileSize(Integer.parseInt(mediaSize));
			}
			if (suffix != null && suffix.equals("gif")) {
				message.setSubType(4);
			}
			// The preview swaps downloadPriFile for getThumbnail and adds thumb sizes only when
			// the URL has no thumb_width of its own.
			String bigUrl = urlStr.replace("downloadPriFile", "getThumbnail");
			String thumbWidth = map.get("thumb_width");
            if(thumbWidth == null)
                bigUrl = appendThumbParams(bigUrl, defaultW, defaultH);
			message.setPreviewUrl(bigUrl);

		} else if (type != null && type.equals("4") && !TextUtils.isEmpty(urlStr) && urlStr.matches(interfaceUrlPattern)) {
			message.setSubType(4);
			String mediaSize = map.get("mediaSize");
			String w = map.get("width");
			String h = map.get("height");
			urlStr = urlStr.replaceAll("\\s", "");
			message.setContent(urlStr);
			ImageMsgPacker packer = new ImageMsgPacker(IMChannel.getAppContext());
			Rect rect = packer.getDefaultRect();
			int defaultW = rect.width();
			int defaultH = rect.height();
			if (w != null && TextUtils.isDigitsOnly(w) && h != null && TextUtils.isDigitsOnly(h)) {
				// Here the stored width and height are the raw query values, and only the preview
				// parameters below use the scaled rectangle.
				defaultW = Integer.parseInt(w);
				defaultH = Integer.parseInt(h);
			}
			message.setHeight(defaultH);
			message.setWidth(defaultW);
			if (mediaSize != null && TextUtils.isDigitsOnly(mediaSize)) {
				message.setFileSize(Integer.parseInt(mediaSize));
			}
			rect.set(0, 0, defaultW, defaultH);
			rect = packer.scaleRect(rect);

			message.setPreviewUrl(appendThumbParams(urlStr, rect.width(), rect.height()));

		} else if (type != null && type.equals("2")) {
			message.setSubType(2);
			String mediaSize = map.get("mediaSize");
			// Bad mediaSize or duration numbers are ignored, and the voice item is kept without
			// them.
			if (!TextUtils.isEmpty(mediaSize)) {
				try {
					message.setFileSize(Integer.parseInt(mediaSize));
				} catch (NumberFormatException e) {
				}

			}
			urlStr = urlStr.replaceAll("\\s", "");
			message.setContent(urlStr);
			String duration = map.get("duration");
			if (!TextUtils.isEmpty(duration)) {
				try {
					message.setPlayTime(Integer.parseInt(duration));
				} catch (NumberFormatException e) {
				}
			}
		} else if (!TextUtils.isEmpty(urlStr) && urlStr.matches(imgUrlPattern)) {
			message.setSubType(1);
			urlStr = urlStr.replaceAll("\\s", "");
			message.setContent(urlStr);
			ImageMsgPacker packer = new ImageMsgPacker(IMChannel.getAppContext());
			Rect rect = packer.getDefaultRect();
			int defaultW = rect.width();
			int defaultH = rect.height();
			message.setHeight(defaultH);
			message.setWidth(defaultW);

			message.setPreviewUrl(appendThumbParams(urlStr, defaultW, defaultH));
		} else if (!TextUtils.isEmpty(urlStr) && urlStr.matches(ftsUrlPattern)) {
			String w = map.get("width");
			String h = map.get("height");
			// If either width or height is missing, both come from the thumb_ values. A parse
			// failure keeps whatever was already set, so a numeric width with a bad height keeps
			// the new width and the default height.
			if(w==null||h==null){
				w = map.get("thumb_width");
				h = map.get("thumb_height");
			}
			ImageMsgPacker packer = new ImageMsgPacker(IMChannel.getAppContext());
			Rect rect = packer.getDefaultRect();
			int defaultW = rect.width();
			int defaultH = rect.height();
			try {
				defaultW = w == null ? defaultW : Integer.valueOf(w);
				defaultH = h == null ? defaultH : Integer.valueOf(h);
			} catch (NumberFormatException e) {
				Logger.error("WxException",e.getMessage(),e);
			}
			String suffix = map.get("suffix");
			if (!TextUtils.isEmpty(suffix) && suffix.equalsIgnoreCase("gif")) {
				message.setSubType(4);
			} else {
				message.setSubType(1);
			}
			urlStr = urlStr.replaceAll("\\s", "");
			message.setContent(urlStr);
			message.setHeight(defaultH);
			message.setWidth(defaultW);
			message.setPreviewUrl(appendThumbParams(urlStr, defaultW, defaultH));
		} else {
			message.setSubType(0);
			message.setContent(urlStr);
		}
	}

	private static void fillImageSize(MessageItem message) {
		String url = message.getContent();
		// A P segment counts as a GIF only when its URL contains "taobaocdn" and ends in "gif";
		// every other picture gets the normal default size.
		if (url != null && url.contains("taobaocdn") && url.endsWith("gif")) {
			message.setSubType(4);
		}
		if (message.getSubType() == 4) {
			ImageMsgPacker packer = new ImageMsgPacker(IMChannel.getAppContext());
			int defaultW = packer.getGifDefaultWidth();
			int defaultH = packer.getGifDefaultHeight();
			// The preview adds a size suffix to the URL. For example, "u" with defaults of 120 by
			// 90 becomes "u_120x90.jpg".
			message.setPreviewUrl(url + "_" + defaultW + "x" + defaultH + ".jpg");
			message.setHeight(defaultH);
			message.setWidth(defaultW);
		} else {
			ImageMsgPacker packer = new ImageMsgPacker(IMChannel.getAppContext());
			int defaultW = packer.getPicDefaultWidth();
			int defaultH = packer.getPicDefaultHeight();
			message.setPreviewUrl(url + "_" + defaultW + "x" + defaultH + ".jpg");
			message.setHeight(defaultH);
			message.setWidth(defaultW);
		}
	}

	/**
	 * One sender id, taken from "uid" or else "fromid", applies to every entry. The entries come
	 * from "data" if present, else from "msgs", else from an empty array. Any exception stops the
	 * loop but keeps the items already parsed.
	 */
	static List<Message2> parseMessageList(JSONObject msgInfo, String actorId, String peerId) {
		List<Message2> messageItems = new ArrayList<Message2>();
		if (msgInfo != null) {
			try {
				String fromId = peerId;
				if (msgInfo.has("fromid")) {
					fromId = msgInfo.getString("fromid");
				}
				if(msgInfo.has("uid")){
					fromId = msgInfo.getString("uid");
				}
				
				JSONArray msgList = new JSONArray();
				if(msgInfo.has("data")){
					msgList = msgInfo.getJSONArray("data");
				}
				else if(msgInfo.has("msgs"))
				    msgList = msgInfo.getJSONArray("msgs");

				String toId = actorId;
				for (int i = 0; i < msgList.length(); i++) {
					JSONObject msg = msgList.getJSONObject(i);
					if (!TextUtils.isEmpty(fromId)) {
						String from = AccountUtils.isTaobaoId(fromId) ? AccountUtils.tbIdToHupanId(fromId) : fromId;
						if (AccountUtils.isTaobaoId(toId))
							toId = AccountUtils.tbIdToHupanId(toId);
						List<Message2> items =MessageParser.parseMessage(msg,toId,from);
						messageItems.addAll(items);
					}
				}
			} catch (Exception e) {
				Logger.error("WxException",e.getMessage(),e);
			}
		}
		return messageItems;
	}

	/**
	 * A null or empty argument leaves that pattern as it is. The new values are static, so they
	 * affect every later call to fillImageInfo.
	 */
	public static void setUrlPatterns(String imgPattern, String ftsPattern, String interfacePattern) {
		if (!TextUtils.isEmpty(imgPattern))
			MessageParser.imgUrlPattern = imgPattern;
		if (!TextUtils.isEmpty(ftsPattern))
			MessageParser.ftsUrlPattern = ftsPattern;
		if (!TextUtils.isEmpty(interfacePattern))
			MessageParser.interfaceUrlPattern = interfacePattern;
	}
}

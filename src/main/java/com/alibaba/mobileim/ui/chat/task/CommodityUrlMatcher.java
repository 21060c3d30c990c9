/*
 * Loads URL-matching rules once from the raw XML resource "aliwx_itemmatch" into an ordered list,
 * then uses them to pull an item id out of a URL and, if asked, build a commodity-info URL from
 * it. loadItemMatchRules must run before the lookups, because with no rules loaded both
 * buildCommodityUrl and extractItemId return null. Both lookups lowercase the URL and take the
 * first rule whose prefix occurs in it and whose regex matches somewhere in it. They then read the
 * text after the rule's start marker, up to its end marker.
 */
package com.alibaba.mobileim.ui.chat.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.alibaba.mobileim.ImContext;
import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.channel.util.Logger;
import com.alibaba.mobileim.utility.ResourceUtil2;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CommodityUrlMatcher {
	private static final String TAG = CommodityUrlMatcher.class.getSimpleName();
	/**
	 * Filled in XML order by loadItemMatchRules; lookups try rules in this order and the first
	 * rule that yields an id wins.
	 */
	private ArrayList<MatchRule> rules = new ArrayList<MatchRule>();
	private Context context;
	/**
	 * Set after the first load attempt even when reading or parsing threw, so a failed or partial
	 * load is not retried and later calls return at once.
	 */
	private volatile boolean initialized;
	private String commodityUrlBase;

	public CommodityUrlMatcher(){
		context = ImContext.getContext();
		commodityUrlBase = "http://web.shop.example/skip/commodityInfo.do?realm=mobile&unick=";
	}

	public synchronized void loadItemMatchRules() {
		if(initialized){
			return;
		}
		// Each items element becomes one rule: its opening tag creates a MatchRule, child tags
		// fill fields through nextText, and its closing tag adds the rule to the list; child tags
		// before the first items element are dropped because rule is still null.
		try {
			InputStream aliwx_itemmatch =
                context.getResources().openRawResource(ResourceUtil2.getIdentifier(context, "raw",   "aliwx_itemmatch"));
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(aliwx_itemmatch, "utf-8");
			int eventtype = parser.getEventType();
			MatchRule rule = null;
			String name = null;
			while (eventtype != XmlPullParser.END_DOCUMENT) {
				switch (eventtype) {
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (TextUtils.equals(name, "items")) {
						rule = new MatchRule();
					} else if(TextUtils.equals(name, "querytype")){
						if(rule != null){
							rule.setQueryType(parser.nextText());
						}
					}else if(TextUtils.equals(name, "prefix")){
						if(rule != null){
							rule.setPrefix(parser.nextText());
						}
					}else if(TextUtils.equals(name, "start")){
						if(rule != null){
							rule.setStart(parser.nextText());
						}
					}else if(TextUtils.equals(name, "end")){
						if(rule != null){
							rule.setEnd(parser.nextText());
						}
					}else if(TextUtils.equals(name, "idargument")){
						if(rule != null){
							rule.setIdArgument(parser.nextText());
						}
					}else if(TextUtils.equals(name, "regular")){
						if(rule != null){
							rule.setRegular(parser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (TextUtils.equals(name, "items") && rule != null) {
						rules.add(rule);
					}
					break;
				default:
					break;
				}
				eventtype = parser.next();
			}
		} catch (IOException e) {
			Logger.d(TAG, e);
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			Logger.d(TAG, e);
			e.printStackTrace();
		}
		initialized = true;
	}

	public synchronized String buildCommodityUrl(String url)
	{
		String itemURL = null;
		// An empty URL or an empty rule list (load not run or nothing parsed) skips matching and
		// returns null.
		if(!TextUtils.isEmpty(url) && rules.size() != 0){
			// Extraction works on this lowercased copy, so the returned id is lowercased too.
			String lowerURL = url.toLowerCase(Locale.getDefault());
			StringBuilder builder = new StringBuilder();
			String start, end = null;
			int size = rules.size();
			for(int i = 0; i < size; i++){
				MatchRule rule = rules.get(i);
				// Worked case with prefix "item", start "id=", end "&" on "a/item?id=123&b=1":
				// prefix found at 2, start searched from 6 and found at 7, text after it is
				// "123&b=1", end found at 3, giving "123".
				int prefix = lowerURL.indexOf(rule.getPrefix());
				if(prefix != -1){
					Pattern p = Pattern.compile(rule.getRegular());
					Matcher matchRegexp = p.matcher(lowerURL);
					if(matchRegexp.find()){
						start = rule.getStart();
						// The start marker is searched only past the prefix; if it is missing,
						// this rule is skipped and the next one is tried.
						int item = lowerURL.indexOf(start, prefix + rule.getPrefix().length());
						if(item != -1){
							itemURL = lowerURL.substring(item + start.length());
							end = rule.getEnd();
							// With no end marker the id runs to the end of the URL.
							prefix = itemURL.indexOf(end);
							if(prefix != -1){
								itemURL = itemURL.substring(0, prefix);
							}
							String unick = "";
				            try {
				    			// The login id is encoded as GBK; if this throws, the user part
				    			// stays empty and the URL is still built.
				    			unick = URLEncoder.encode(
				    					WXAPI.getInstance().getLoginUserId(), "GBK");
				            } catch (Exception e) {
				            }
							// Result is commodityUrlBase, encoded user id, "&", the rule's id
							// argument, "=" and the id, so idargument "id" with id "123" ends in
							// "&id=123".
							builder.append(commodityUrlBase);
				        	builder.append(unick);
							builder.append("&");
							builder.append(rule.getIdArgument());
							builder.append("=");
							builder.append(itemURL);
							return builder.toString();
						}
					}
				}
			}
		}
		return itemURL;
	}

	/**
	 * Same matching as buildCommodityUrl but returns the bare id, or null when no rule yields one.
	 */
	public String extractItemId (String url)
	{
		String itemURL = null;
		if(!TextUtils.isEmpty(url) && rules.size() != 0){
			String lowerURL = url.toLowerCase(Locale.getDefault());
			String start, end = null;
			int size = rules.size();
			for(int i = 0; i < size; i++){
				MatchRule rule = rules.get(i);
				int prefix = lowerURL.indexOf(rule.getPrefix());
				if(prefix != -1){
					Pattern p = Pattern.compile(rule.getRegular());
					Matcher matchRegexp = p.matcher(lowerURL);
					if(matchRegexp.find()){
						start = rule.getStart();
						int item = lowerURL.indexOf(start, prefix + rule.getPrefix().length());
						if(item != -1){
							itemURL = lowerURL.substring(item + start.length());
							end = rule.getEnd();
							prefix = itemURL.indexOf(end);
							if(prefix != -1){
								itemURL = itemURL.substring(0, prefix);
							}
							break;
						}
					}
				}
			}
		}
		return itemURL;
	}

	/**
	 * One rule as read from XML; each field holds the raw text of its child tag and stays null if
	 * that tag was absent.
	 */
	public class MatchRule{
		private String queryType;
		private String prefix;
		private String start;
		private String end;
		private String idArgument;
		private String regex;
		public void setQueryType(String queryType) {
			this.queryType = queryType;
		}
		public String getPrefix() {
			return prefix;
		}
		public void setPrefix(String prefix) {
			this.prefix = prefix;
		}
		public String getStart() {
			return start;
		}
		public void setStart(String start) {
			this.start = start;
		}
		public String getEnd() {
			return end;
		}
		public void setEnd(String end) {
			this.end = end;
		}
		public String getIdArgument() {
			return idArgument;
		}
		public void setIdArgument(String idArgument) {
			this.idArgument = idArgument;
		}
		public String getRegular() {
			return regex;
		}
		public void setRegular(String regular) {
			this.regex = regular;
		}
	}
}

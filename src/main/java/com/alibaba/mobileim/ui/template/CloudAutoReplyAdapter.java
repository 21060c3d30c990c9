package com.alibaba.mobileim.ui.template;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.ImContext;
import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.Logger;
import com.alibaba.mobileim.channel.util.TaskExecutor;
import com.alibaba.mobileim.conversation.MessageFactory;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.model.message.TemplateMessage;
import com.alibaba.mobileim.gingko.model.message.template.BaseTemplateMsg;
import com.alibaba.mobileim.gingko.model.message.template.CloudAutoReplyTemplateMsg;
import com.alibaba.mobileim.gingko.model.message.template.SubItem;
import com.alibaba.mobileim.gingko.plugin.action.ActionCallback;
import com.alibaba.mobileim.gingko.plugin.action.ActionLauncher;
import com.alibaba.mobileim.gingko.plugin.action.ActionRequest;
import com.alibaba.mobileim.ui.avatar.ContactAvatarLoader;
import com.alibaba.mobileim.ui.chat.presenter.ChattingPresenter;
import com.alibaba.mobileim.utility.TextEmojiParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudAutoReplyAdapter extends BaseTemplateAdapter {

	private View.OnLongClickListener longClickListener;
	private View.OnClickListener clickListener;
	private View.OnClickListener actionClickListener;
	private ChattingPresenter presenter;
	/**
	 * Created on the constructing thread's Looper. Background work posts through it so that
	 * presenter.sendMessage runs on that thread.
	 */
	private Handler handler = new Handler();
	public CloudAutoReplyAdapter(Context context, List<YWMessage> messages,
			View.OnLongClickListener longClickListener,View.OnClickListener clickListener,View.OnClickListener actionClickListener, ChattingPresenter presenter) {
		super(context, messages);
		this.presenter = presenter;
		this.longClickListener = longClickListener;
		this.clickListener = clickListener;
		this.actionClickListener = actionClickListener;
	}

	/**
	 * Each row's holder lives in the root view's tag, and bindView depends on it, so rows must be
	 * created here.
	 */
	public View createItemView(){
		View convertView = View.inflate(context,
				ImContext.getResourceId("layout", "aliwx_template_cloud_auto_reply_item"), null);
		CloudViewHolder viewHolder = new CloudViewHolder();
		viewHolder.showTime = (TextView) convertView
				.findViewById(ImContext.getResourceId("id", "show_time"));
		viewHolder.line = (ImageView) convertView
				.findViewById(ImContext.getResourceId("id", "line"));
		viewHolder.leftHead = (WXNetworkImageView) convertView
				.findViewById(ImContext.getResourceId("id", "left_head"));
		viewHolder.rightHead = (WXNetworkImageView) convertView
				.findViewById(ImContext.getResourceId("id", "right_head"));
		// Head taps and send-state taps are wired once for each inflated row, not on every bind.
		// The send-state view later carries its message in its tag.
		if(clickListener !=null){
			viewHolder.leftHead.setOnClickListener(clickListener);
			viewHolder.rightHead.setOnClickListener(clickListener);
		}
		viewHolder.sendState = convertView.findViewById(ImContext.getResourceId("id", "send_state"));
		viewHolder.sendStateProgress = convertView.findViewById(ImContext.getResourceId("id", "send_state_progress"));
		viewHolder.contentLayout = (LinearLayout) convertView
				.findViewById(ImContext.getResourceId("id", "content_layout"));
		if (actionClickListener != null) {
			viewHolder.sendState.setOnClickListener(actionClickListener);
		}
		
		viewHolder.leftFrom =  (TextView) convertView
				.findViewById(ImContext.getResourceId("id", "left_from"));	
		viewHolder.leftName =  (TextView) convertView
				.findViewById(ImContext.getResourceId("id", "left_name"));
		convertView.setTag(viewHolder);
		return convertView;
	}
	
	public boolean bindView(View convertView, int position, ContactAvatarLoader mContactAvatarLoader){
		CloudViewHolder viewHolder = (CloudViewHolder) convertView.getTag();
		 // Time and divider are reset first, so a reused row shows neither unless bindMessageTime
		 // turns the time back on.
		 viewHolder.showTime.setVisibility(View.GONE);
		 viewHolder.line.setVisibility(View.GONE);
		// A missing list or an out-of-range position binds nothing, but the method still returns
		// true.
		if(messages != null&&position < messages.size() && viewHolder!=null){
			YWMessage message = messages.get(position);
			BaseTemplateMsg templateMessage = null;
			int templateId=0;
			if(message instanceof TemplateMessage){
				TemplateMessage templeMessage = (TemplateMessage) message;
				templateMessage = templeMessage.getTemplateMsg();
				templateId=templeMessage.getTmpid();
			}
			viewHolder.contentLayout.setVisibility(View.VISIBLE);
			// The position is stored under a keyed tag on every bind. The plain tag gets it only
			// when a long-click listener exists.
			viewHolder.contentLayout.setTag(ImContext.getResourceId("id", "pubplat_list_position"),position);
			// Sub-items are rebuilt only for template id 20013 whose body is a
			// CloudAutoReplyTemplateMsg. For any other message the content layout's children are
			// not touched here.
			if(templateId == 20013 && templateMessage instanceof CloudAutoReplyTemplateMsg){
				
				if (longClickListener != null) {
					viewHolder.contentLayout.setOnLongClickListener(longClickListener);
					viewHolder.contentLayout.setTag(position);
				}
				viewHolder.contentLayout.setBackgroundResource(ImContext
						.getResourceId("drawable", "aliwx_weitao_msg_bg"));
				ArrayList<SubItem> items = (((CloudAutoReplyTemplateMsg) templateMessage)
						.getItems());
				// Reused rows still hold the previous message's item views, so they are cleared
				// before one TextView per SubItem is added.
				viewHolder.contentLayout.removeAllViews();
				viewHolder.contentLayout.setPadding(0, 0, 0, 0);
				for (int i = 0; i < items.size(); i++) {
					TextView item = new TextView(context);
					LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					// Each item gets 10 dp side margins and 15 dp below, converted at the current
					// screen density.
					cp.leftMargin=dpToPx(context,10);
					cp.rightMargin=dpToPx(context,10);
					cp.bottomMargin=dpToPx(context,15);
					// The item's non-empty action strings are stored under the
					// template_item_action tag. The click handler in bindSubItem reads them back
					// from there.
					setActionTag(item,collectNonEmpty(new String[][] { items.get(i).getAction() }));
					bindSubItem(items.get(i), item);
					viewHolder.contentLayout.addView(item,cp);
					
				}
			}
			
			// Avatar, send state, time and source are bound only when a loader was passed in and
			// the message is a TemplateMessage.
			if(message instanceof TemplateMessage&&mContactAvatarLoader!=null){
				String myUserId=WXAPI.getInstance().getLoginUserId();
				bindAvatarAndSendState(mContactAvatarLoader, viewHolder, (TemplateMessage) message, myUserId);
				bindMessageTime(position, viewHolder.showTime, viewHolder.line);
				String from = null;
				if(templateMessage != null){
					from = templateMessage.getFrom();
				}
				// The template's "from" text is shown in leftFrom if present; a null or empty
				// value hides it.
				if(! TextUtils.isEmpty(from)){
					viewHolder.leftFrom.setText(from);
					viewHolder.leftFrom.setVisibility(View.VISIBLE);
				}else{
					viewHolder.leftFrom.setVisibility(View.GONE);
				}
			}
		}
		return true;
	}
	
	/**
	 * Works like bindTemplateMessage in the base class, but names go to leftName through
	 * bindAuthorName. Plain-style bubbles get 10 dp of top padding instead of head views.
	 */
	private void bindAvatarAndSendState(ContactAvatarLoader mContactAvatarLoader, CloudViewHolder viewHolder, TemplateMessage message, String myUserId) {
		String msgLayout = message.getLayout();
		boolean isSideTemplate = !TextUtils.isEmpty(msgLayout) && msgLayout.equalsIgnoreCase("side");
		viewHolder.sendState.setVisibility(View.GONE);
		viewHolder.sendStateProgress.setVisibility(View.GONE);
		if (TextUtils.equals(myUserId, message.getAuthorId())) {
			viewHolder.leftName.setVisibility(View.GONE);
			if (!isSideTemplate){//非左右侧发送
				viewHolder.leftHead.setVisibility(View.GONE);
				viewHolder.rightHead.setVisibility(View.GONE);
				viewHolder.contentLayout.setBackgroundResource(ImContext.getResourceId("drawable", "aliwx_weitao_msg_bg"));
				viewHolder.contentLayout.setPadding(0,  dpToPx(context, 10), 0, 0);
			}else{
				mContactAvatarLoader.setAvatarByContactId(viewHolder.rightHead, message.getAuthorId(), false);
				viewHolder.rightHead.setVisibility(View.VISIBLE);
				viewHolder.rightHead.setTag(ImContext.getResourceId("id", "head"), message.getAuthorId());
				viewHolder.leftHead.setVisibility(View.INVISIBLE);
				viewHolder.contentLayout.setBackgroundResource(ImContext
						.getResourceId("drawable", "aliwx_comment_r_nested"));
				if (message.getHasSend() == YWMessageType.SendState.init) {
					viewHolder.sendState.setVisibility(View.VISIBLE);
					// The message is stored in the send-state view's tag for the
					// actionClickListener set in createItemView.
					viewHolder.sendState.setTag(message);
				} else if (message.getHasSend() == YWMessageType.SendState.sending){
					viewHolder.sendStateProgress.setVisibility(View.VISIBLE);
				}
			} 
			// For the logged-in user's messages, the bubble is pinned between the heads in either
			// style. Send state is shown from getHasSend in plain style as well.
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)viewHolder.contentLayout.getLayoutParams();
			p.addRule(RelativeLayout.RIGHT_OF, ImContext.getResourceId("id", "left_head"));
			p.addRule(RelativeLayout.LEFT_OF, ImContext.getResourceId("id", "right_head"));
			if (message.getHasSend() == YWMessageType.SendState.init) {
				viewHolder.sendState.setVisibility(View.VISIBLE);
				viewHolder.sendState.setTag(message);
			} else if (message.getHasSend() == YWMessageType.SendState.sending){
				viewHolder.sendStateProgress.setVisibility(View.VISIBLE);
			}
		} else {
			if (isSideTemplate) {//左右侧发送
				 viewHolder.leftName.setVisibility(View.VISIBLE);
				 viewHolder.leftHead.setTag(ImContext.getResourceId("id", "head"), message.getAuthorId());
				 mContactAvatarLoader.setAvatarByContactId(viewHolder.leftHead, message.getAuthorId(), false);
				viewHolder.leftHead.setVisibility(View.VISIBLE);
				viewHolder.rightHead.setVisibility(View.INVISIBLE);
				viewHolder.contentLayout.setBackgroundResource(ImContext
						.getResourceId("drawable", "aliwx_comment_l_nested"));
				// bindAuthorName hides leftName again when the author has no colon suffix and is
				// not a friend.
				bindAuthorName(viewHolder.leftName,message);
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)viewHolder.contentLayout.getLayoutParams();
				p.addRule(RelativeLayout.RIGHT_OF, ImContext.getResourceId("id", "left_head"));
				p.addRule(RelativeLayout.LEFT_OF, ImContext.getResourceId("id", "right_head"));
			}  else {//非左右侧发送
				viewHolder.leftName.setVisibility(View.GONE);
				viewHolder.leftHead.setVisibility(View.GONE);
				viewHolder.contentLayout.setBackgroundResource(ImContext
						.getResourceId("drawable", "aliwx_weitao_msg_bg"));
				viewHolder.contentLayout.setPadding(0, dpToPx(context, 10), 0, 0);
				viewHolder.rightHead.setVisibility(View.GONE);
			}
		}
	}
	
	public void bindSubItem(final SubItem subItem, final TextView textView) {
		if (subItem == null || textView == null) {
			return;
		}
		// Emoji in the label are parsed at the smiley column width, and the result is copied into
		// a SpannableStringBuilder before it is set.
		int columnWidth = (int) context.getResources().getDimension(ImContext.getResourceId("dimen", "aliwx_smily_column_width"));
		CharSequence charSequence = TextEmojiParser.getInstance().parse(context, subItem.getLabel(), columnWidth,true);
		SpannableStringBuilder ssb = new SpannableStringBuilder(charSequence);
		textView.setTextSize(15);
		// Items with at least one action are blue and clickable. Items without any action are
		// black and get no listener.
		if(subItem.getAction() != null && subItem.getAction().length > 0){
			textView.setTextColor(Color.parseColor("#0F93FF"));
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A single action starting with the p2sconversation/package prefix becomes a
					// service message. Every other case goes through ActionLauncher.
					if(subItem.getAction().length == 1 && !TextUtils.isEmpty(subItem.getAction()[0]) && subItem.getAction()[0].startsWith("wangwang://p2sconversation/package")){
						TaskExecutor.getInstance().execute(new Runnable() {
							@Override
							public void run() {
								// Runs on a TaskExecutor thread. Query keys equal to serviceType
								// or toId, in any case, fill those two arguments, and every other
								// key and its value go into the JSON payload. For example,
								// ?serviceType=s&toId=u&k=v gives type s, target u and {"k":"v"}.
								Uri uri = Uri.parse(subItem.getAction()[0]);
				        		if(uri != null){
				        			JSONObject jsonObject = new JSONObject();
				        			String serviceType = null;
				        			String toId = null;
				        			Set<String> set = parseQueryKeys(uri);
				        			if(!set.isEmpty()){
				        				for(String s : set){
				        					if(s.equalsIgnoreCase("serviceType")){
					        					serviceType = uri.getQueryParameter(s);
					        				}else if(s.equalsIgnoreCase("toId")){
					        					toId = uri.getQueryParameter(s);
					        				}else{
					        					String value = uri.getQueryParameter(s);
					        					try {
													jsonObject.put(s, value);
												} catch (JSONException e) {
													Logger.debug("WxException", e.getMessage(), e);
												}
					        				}
				        				}
				        			}
				        			// The sender is the login id passed through hupanIdToTbId. If
				        			// a key is absent from the query, serviceType or toId stays
				        			// null.
				        			final YWMessage message = MessageFactory.createServiceMessage(serviceType, jsonObject, AccountUtils.hupanIdToTbId(WXAPI.getInstance().getLoginUserId()), toId);
				        			// The send is posted to the adapter's Handler, so the
				        			// presenter is called on that Handler's thread rather than the
				        			// worker thread.
				        			handler.post(new Runnable() {
										@Override
										public void run() {
											presenter.sendMessage(message);
										}
									});
				        		}
							}
						});
					}else{
						// Reads back the list that setActionTag stored for this item in bindView.
						Object o = textView.getTag(ImContext.getResourceId("id", "template_item_action"));
						if (o != null && o instanceof List) {
							List<String> action = (List<String>) o;
							Logger.verbose("test", action.toString());
							dispatchAction(action);
						}
					}
				}
			});
		}else{
			textView.setTextColor(Color.BLACK);
		}
		textView.setText(ssb);
		textView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * A null or empty list does nothing. Otherwise the request asks for an Intent back, which
	 * IntentActionHandler then starts.
	 */
	private void dispatchAction(List<String> action) {
		if (action != null && action.size() > 0) {
			ActionRequest request = new ActionRequest();
			request.setReturnIntent(true);
			request.setContext(context);
			request.setParams(buildActionJson(action));
			ActionCallback callback = new IntentActionHandler();
			ActionLauncher.getInstance().execute(request, callback);
		}
	}
	
	/**
	 * Only onResult acts: it starts the returned Intent from the adapter's context. A missing
	 * target activity is caught and its stack trace printed, and success and error results are
	 * ignored.
	 */
	private class IntentActionHandler implements ActionCallback {

		@Override
		public void onResult(int requestId, Intent resultData) {
			try {
				context.startActivity(resultData);
			} catch (ActivityNotFoundException ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onSuccess(Map<String, Object> results) {
			
		}

		@Override
		public void onError(int errorCode, String errorMsg) {
			
		}
	}
	
	/**
	 * Wraps the actions, in order, under one key; for example, ["a","b"] becomes
	 * {"action":["a","b"]}. A JSONException is printed, and the partly built object is still
	 * returned.
	 */
	private String buildActionJson(List<String> action){
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		try {
			for(int i = 0; i < action.size(); i++){
				jsonArray.put(i, action.get(i));
			}
			jsonObject.put("action", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObject.toString();
	}
	
	/**
	 * Flattens the rows in order, skipping null or empty rows and null or empty strings. For
	 * example, {"x", "", null} gives ["x"], and null input gives an empty list.
	 */
	private List<String> collectNonEmpty(String[]... rows) {
		List<String> packages = new ArrayList<String>();
		if (rows == null) {
			return packages;
		}
		for (String[] row : rows) {
			if (row != null && row.length > 0) {
				for (String s : row) {
					if (!TextUtils.isEmpty(s)) {
						packages.add(s);
					}
				}
			}
		}
		return packages;
	}
	
	private void setActionTag(View view, List<String> pinfos) {
		view.setTag(ImContext.getResourceId("id", "template_item_action"), pinfos);
	}
	
	// 按出现顺序返回解码后的查询参数名
	private Set<String> parseQueryKeys(Uri uri) {
		// Opaque URIs have no query and throw here. A hierarchical URI with no query gives an
		// empty set.
		if (uri.isOpaque()) {
			throw new UnsupportedOperationException("This isn't a hierarchical URI.");
		} else {
			String query = uri.getEncodedQuery();
			if (query == null) {
				return Collections.emptySet();
			} else {
				LinkedHashSet names = new LinkedHashSet();
				int start = 0;
				do {
					// 38 and 61 are the character codes of '&' and '='. Each pair runs to the next
					// '&', and its name ends at the first '=' before that point, or at the pair's
					// end if there is none. For example, "a=1&b&a=2" yields a and then b, because
					// the repeated a collapses in the LinkedHashSet.
					int next = query.indexOf(38, start);
					int end = next == -1 ? query.length() : next;
					int separator = query.indexOf(61, start);
					if (separator > end || separator == -1) {
						separator = end;
					}

					names.add(Uri.decode(query.substring(start, separator)));
					// start moves past the '&', so a trailing '&' ends the loop without adding a
					// name. An empty query string still adds one empty name, because the do-while
					// body runs once.
					start = end + 1;
				} while (start < query.length());

				return Collections.unmodifiableSet(names);
			}
		}
	}
	
	/**
	 * Holds per-row view references. leftFrom shows the template's source text, and sendState also
	 * carries its message in its tag.
	 */
	class CloudViewHolder {
		protected TextView showTime;
		protected ImageView line;
		protected WXNetworkImageView leftHead;
		protected WXNetworkImageView rightHead;
		protected TextView leftName;
		private TextView leftFrom;
		protected LinearLayout contentLayout;
		public View sendState;
		public View sendStateProgress;

	}
}

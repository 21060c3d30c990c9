package com.alibaba.mobileim.ui.conversation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.ImContext;
import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.aop.AspectConversationFragment;
import com.alibaba.mobileim.contact.ContactInfo;
import com.alibaba.mobileim.contact.ContactProfileCallback;
import com.alibaba.mobileim.channel.util.Logger;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.P2PConversation;
import com.alibaba.mobileim.conversation.TribeConversationInfo;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.ui.avatar.ContactAvatarLoader;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.utility.MessageUtils;
import com.alibaba.mobileim.utility.BitmapMemoryCache;
import com.alibaba.mobileim.utility.ResourceUtil2;
import com.alibaba.mobileim.utility.StoragePaths;
import com.alibaba.mobileim.utility.TextEmojiParser;

import java.util.List;

public class ConversationAdapter extends WwAsyncBaseAdapter implements View.OnClickListener{
	private static final String TAG = "ConversationAdapter";
	private AspectConversationFragment mFragment;

	private List<Conversation> mList;
	
	private Context context;

    private TextEmojiParser smilyManager;
    
    private ContactAvatarLoader mContactHeadLoadHelper;
	
	
	private int contentWidth;
	
	private int defaultSmilySize;
	private LayoutInflater inflater;
	public ConversationAdapter(AspectConversationFragment fragment, Activity context, List<Conversation> list) {
		this.context = context;
		mList = list;
		mFragment = fragment;
		smilyManager = TextEmojiParser.getInstance();
		com.alibaba.android.volley.a.k.a(ImContext.getContext());
		BitmapMemoryCache.getInstance(context, StoragePaths.fileDir);
		mContactHeadLoadHelper = new ContactAvatarLoader(context, this);
		
		defaultSmilySize = (int)context.getResources().getDimension(ResourceUtil2.getResourceId(context, "dimen", "aliwx_smily_column_width"));
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // Text width equals the screen width minus two side margins, the avatar and the right
	    // margin. For example, 1080 - 2*20 - 120 - 40 = 880 px, which is used for ellipsizing.
	    contentWidth = context.getResources().getDisplayMetrics().widthPixels
	    		- context.getResources().getDimensionPixelSize(ResourceUtil2.getResourceId(context, "dimen", "aliwx_column_up_unit_margin")) * 2 
	    		- context.getResources().getDimensionPixelSize(ResourceUtil2.getResourceId(context, "dimen", "aliwx_common_head_size"))
	    		- context.getResources().getDimensionPixelSize(ResourceUtil2.getResourceId(context, "dimen", "aliwx_message_content_margin_right")) ;
	}
	/**
	 * 释放头像加载器并解除图片回调
	 */
    public void recycle() {
    	mContactHeadLoadHelper.release();
    	if(picture != null){
    		picture.setCallback(null);
    	}
	}
	
	private View createConvertView() {
		// The row height is fixed, and rows start disabled.
		View convertView = inflater.inflate(ResourceUtil2.getResourceId(context, "layout", "aliwx_message_item"), null);
		convertView.setLayoutParams(new AbsListView.LayoutParams(-1,
				context.getResources().getDimensionPixelSize(ResourceUtil2.getResourceId(context, "dimen", "aliwx_message_item_height")))); // 设置会话item高度

		ViewHolder vh = new ViewHolder();
		vh.headView = (ImageView) convertView.findViewById(ResourceUtil2.getResourceId(context, "id", "head")); // 设置会话item头像
		vh.headView.setOnClickListener(this);
		vh.nameView = (TextView) convertView.findViewById(ResourceUtil2.getResourceId(context, "id", "name")); // 设置会话item用户名
		vh.timeView = (TextView) convertView.findViewById(ResourceUtil2.getResourceId(context, "id", "time")); // 设置会话item时间
		vh.contentView = (TextView) convertView.findViewById(ResourceUtil2.getResourceId(context, "id", "content")); // 设置会话item内容
		vh.unreadView = (TextView) convertView.findViewById(ResourceUtil2.getResourceId(context, "id", "unread")); // 设置会话item未读气泡
		vh.sweepArrowView = convertView.findViewById(ResourceUtil2.getResourceId(context, "id", "sweep_arrow"));
		convertView.setEnabled(false);
		convertView.setTag(vh);
		return convertView;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < 0 || position >= mList.size()) {
			return null;
		}
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are positions, so they change whenever the list is reordered.
		return position;
	}

	@Override
	public void loadAsyncTask() {
		// The visible row count must be set through setMax_visible_item_count before loading.
		mContactHeadLoadHelper.setImageType(max_visible_item_count);
		mContactHeadLoadHelper.loadMissingAvatars();
	}
	
	private int max_visible_item_count;
	private Drawable picture;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createConvertView();
		}

		final ViewHolder tag = (ViewHolder) convertView.getTag();
		// 头像上记录条目位置，供点击时取回
		tag.headView.setTag(2131361918, Integer.valueOf(position));
		if (position < 0 || position >= mList.size()) {
			Logger.error(TAG, "position illegal pos=" + position + " listsize=" + mList.size());
			return convertView;
		}
		Conversation itemConversation = mList.get(position);
		YWConversationType type = itemConversation.getConversationType();
		String user = WXAPI.getInstance().getLoginUserId();
		// Avatars are set only while a user is logged in. Otherwise a recycled row keeps its
		// previous avatar.
		if (!TextUtils.isEmpty(user)) {
			tag.headView.setVisibility(View.VISIBLE);
			if (type == YWConversationType.Custom){
				setCustomHeadBitMap(itemConversation, tag.headView);
			}else if(type == YWConversationType.Tribe){
				String customHeadPath = mFragment.getCustomConversationHeadPath(itemConversation);
				int customDefaultHeadId = mFragment.getCustomConversationDefaultHead(itemConversation);
				// A tribe uses the fragment's custom avatar if it supplies a path or a placeholder
				// id, and falls back to the standard loader otherwise.
				if(!TextUtils.isEmpty(customHeadPath) || customDefaultHeadId != 0){					
					mContactHeadLoadHelper.setAvatarOrPlaceholder(tag.headView, customDefaultHeadId, customHeadPath);
				}else{
					setHeadBitmap(itemConversation, tag.headView);	
				}
			}else {
				setHeadBitmap(itemConversation, tag.headView);				
			}
		}
	

		// Hidden first because the row may be recycled. Counts from 100 up show "99+".
		tag.unreadView.setVisibility(View.INVISIBLE);	
		int unreadCount = itemConversation.getUnreadCount();
		if (unreadCount > 0) {
			tag.unreadView.setVisibility(View.VISIBLE);
			if (unreadCount < 100) {
				tag.unreadView.setText(unreadCount + "");
			} else {
				tag.unreadView.setText("99+");
			}
		}
		String name = itemConversation.getConversationId();
		// P2P and shop rows show the contact's display name, with the callback taking priority
		// over the built-in contact lookup, and fall back to the user id.
		if(itemConversation.getConversationType() == YWConversationType.P2P || itemConversation.getConversationType() == YWConversationType.SHOP){
			name = ((P2PConversation)itemConversation.getConversationBody()).getContact().getUserId();
			ContactProfileCallback contactProfileCallback = WXAPI.getInstance().getContactProfileCallback();
			if (contactProfileCallback != null) {
				ContactInfo contactInfo = contactProfileCallback.onFetchContactInfo(name);
				if (contactInfo != null && !TextUtils.isEmpty(contactInfo.getShowName())) {
					name = contactInfo.getShowName();
				}else {
					Logger.error(TAG, "contact null");
				}
			} else {
				ContactInfo contactInfo = WXAPI.getInstance().getWXIMContact(name);
				if (contactInfo != null)
					name = contactInfo.getShowName();
			}
		}else if(itemConversation.getConversationType() == YWConversationType.Tribe){
			name = ((TribeConversationInfo)itemConversation.getConversationBody()).getTribe().getTribeName();
		}else if(itemConversation.getConversationType() == YWConversationType.Custom){
			name = mFragment.getCustomConversationName(itemConversation);
		}
		tag.nameView.setText(name);
		
		
		String content = itemConversation.getLatestContent();
		
		YWMessage ywMessage = itemConversation.getLatestMessage();
		Logger.debug(TAG, "message = " + ywMessage);
		// For these two message subtypes, the body summary is shown instead of the stored latest
		// content.
		if(ywMessage != null && (ywMessage.getSubType() == 66 || ywMessage.getSubType() == 17)){
			content = ywMessage.getMessageBody().getSummary();
			Logger.debug(TAG, "summary=" + ywMessage.getMessageBody().getSummary() + "  content=" + ywMessage.getMessageBody().getContent());
		}
		// The latest time is stored in seconds and converted to milliseconds for formatting.
		long time  = itemConversation.getLatestTime()*1000L;
		String timeStr = MessageUtils.formatDateTime(time, WXAPI.getInstance().getServerTime());
		tag.timeView.setText(timeStr);
		tag.timeView.setVisibility(View.VISIBLE);
		
		tag.sweepArrowView.setVisibility(View.GONE);

		String authorNick = "";
		// Tribe rows prefix the content with the author's display name. The logged-in user's own
		// messages are shown as "我回复".
		if (itemConversation.getConversationType() == YWConversationType.Tribe) {
			authorNick = itemConversation.getLatestMessage().getAuthorUserId();
			ContactProfileCallback contactProfileCallback = WXAPI.getInstance().getContactProfileCallback();
			if (contactProfileCallback != null) {
				ContactInfo contactInfo = contactProfileCallback.onFetchContactInfo(authorNick);
				if (contactInfo != null && !TextUtils.isEmpty(contactInfo.getShowName())) {
					authorNick = contactInfo.getShowName();
				}else {
					Logger.error(TAG, "contact null");
				}
			}
			else{
				ContactInfo contactInfo = WXAPI.getInstance().getWXIMContact(authorNick);
				if (contactInfo != null)
					authorNick = contactInfo.getShowName();
			}
			if(authorNick != null && authorNick.equals(user)){
				authorNick = "我回复";
			}
		}
		if(!TextUtils.isEmpty(authorNick)){
			content = authorNick + "："+ content;
		}
		
		// Content is cut to the available width before emoji spans are applied, so the ellipsis
		// lands on plain text.
		if (content != null && tag.contentView.getPaint() != null) {
			CharSequence ellipsizeTxt = TextUtils.ellipsize(content, tag.contentView.getPaint(), contentWidth, tag.contentView.getEllipsize());
			tag.contentView.setText(smilyManager.getSmilySpan(context, String.valueOf(ellipsizeTxt), defaultSmilySize, false));
		} else {
			tag.contentView.setText(smilyManager.getSmilySpan(context, content, defaultSmilySize, false));
		}
			
		
		
		return convertView;
	}

	public class ViewHolder {
		private ImageView headView;
		private TextView nameView;
		private TextView timeView;
		private TextView contentView;
		private TextView unreadView;
		// 右滑效果
		private View sweepArrowView;
	
	}
	
	private void setCustomHeadBitMap(Conversation conversation, ImageView imageView){
		String customHeadPath = mFragment.getCustomConversationHeadPath(conversation);
		int defaultHeadId = mFragment.getCustomConversationDefaultHead(conversation);
		 mContactHeadLoadHelper.setAvatarOrPlaceholder(imageView, defaultHeadId, customHeadPath);
	}
	/**
	 * 设置头像
	 * 
	 * @param conversation
	 * @param imageView
	 */
	private void setHeadBitmap(Conversation conversation, ImageView imageView) {
		if (imageView != null) {
			mContactHeadLoadHelper.setAvatarByConversation(imageView, conversation);
		}
	}

	public void setMax_visible_item_count(int max_visible_item_count) {
		this.max_visible_item_count = max_visible_item_count;
	}
	@Override
	public void onClick(View view) {
		// Only P2P and shop avatars open a profile, and only when the callback returns an intent.
		Object object = view.getTag(2131361918);
		if(object instanceof Integer){
			int position = (Integer) object;
			// The list may have shrunk since the row was bound, so stale positions are ignored.
			if(position < 0 || position >= mList.size()){
				return;
			}
			Conversation itemConversation = mList.get(position);
			YWConversationType type = itemConversation.getConversationType();
			if(type == YWConversationType.P2P || type == YWConversationType.SHOP){
				String userId = ((P2PConversation)itemConversation.getConversationBody()).getContact().getUserId();
				ContactProfileCallback contactProfileCallback = WXAPI.getInstance().getContactProfileCallback();
				if (contactProfileCallback != null) {
					Intent intent = contactProfileCallback.onShowProfileActivity(userId);
					if(intent != null){
						context.startActivity(intent);
					}
					
				}
			} 
		}
	}

}

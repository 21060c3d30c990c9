/*
 * Shared base for classes that bind template-message rows. It holds the context, the message list
 * that row positions index into, and a BitmapCache. Subclasses call bindMessageTime and
 * bindTemplateMessage to switch avatars, bubble backgrounds, send-state indicators and name
 * labels. The choice depends on whether the logged-in user wrote the message and whether its
 * layout is "side". bindAuthorName decides for each message whether a nickname is shown, and two
 * static helpers convert between dp and px.
 */
package com.alibaba.mobileim.ui.template;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.ImContext;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.TemplateMessage;
import com.alibaba.mobileim.gingko.presenter.contact.ContactItem;
import com.alibaba.mobileim.gingko.presenter.contact.ContactService;
import com.alibaba.mobileim.ui.avatar.ContactAvatarLoader;
import com.alibaba.mobileim.utility.BitmapCache;

import java.util.List;

public abstract class BaseTemplateAdapter{

	protected Context context;
	protected List<YWMessage> messages;
	protected BitmapCache imageCache;
	
	public BaseTemplateAdapter(Context context, List<YWMessage> messages){
		this.context = context;
		this.messages = messages;
		this.imageCache = BitmapCache.getInstance(2);
	}
	
	public static int dpToPx(Context ctx,float dp){
	  final float scale = ctx.getResources().getDisplayMetrics().density;
	  // Adding 0.5 before the int cast rounds positive values to the nearest integer. At density
	  // 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1, which casts to 21.
	  return (int) (dp * scale + 0.5f);
	}
	
	public static int pxToDp(Context ctx,float px){
	  final float scale = ctx.getResources().getDisplayMetrics().density;
	  // Uses the same rounding in reverse: 15 px at density 1.5 is 10.0, plus 0.5 gives 10.5,
	  // which casts to 10.
	  return (int) (px / scale + 0.5f);
	}
	
	
	protected void bindMessageTime(int position, TextView showTime,View line){
		// Every entry in messages is cast to Message. An empty visible-time string hides both the
		// time label and the divider.
		String timeTextMsg= ((Message) this.messages.get(position)).getMessageTimeVisable();
		if (TextUtils.isEmpty(timeTextMsg)) {
			showTime.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}else{
			// The divider stays hidden in both branches.
			line.setVisibility(View.GONE);
			showTime.setVisibility(View.VISIBLE);
			showTime.setText(timeTextMsg);
			if(position==0){
                // New params built from the old ones carry over only width and height, so earlier
                // rules and margins are dropped and CENTER_HORIZONTAL must be added again. Only
                // the first row gets a top margin; later rows get just the bottom margin.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(showTime.getLayoutParams());
                layoutParams.topMargin=context.getResources().getDimensionPixelSize(ImContext.getResourceId("dimen", "aliwx_detail_profile_padding_top"));
                layoutParams.bottomMargin=context.getResources().getDimensionPixelSize(ImContext.getResourceId("dimen", "aliwx_detail_profile_padding_bottom"));
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                showTime.setLayoutParams(layoutParams);
			}else{
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(showTime.getLayoutParams());
                layoutParams.topMargin=0;
                layoutParams.bottomMargin=context.getResources().getDimensionPixelSize(ImContext.getResourceId("dimen", "aliwx_detail_profile_padding_bottom"));
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                showTime.setLayoutParams(layoutParams);
			}
		}
		
	}
	
	public void bindTemplateMessage(ContactAvatarLoader mContactAvatarLoader, TemplateViewHolder viewHolder, TemplateMessage message, String myUserId, String authorName) {
		String msgLayout = message.getLayout();
		// Only the layout value "side", in any case, gives the bubble with avatars. A null or any
		// other value gives the plain style without heads.
		boolean isSideTemplate = !TextUtils.isEmpty(msgLayout) && msgLayout.equalsIgnoreCase("side");
		boolean isLeft = true;
		// Both indicators start hidden because row views are reused. Only the author's own
		// messages turn one of them back on.
		viewHolder.sendState.setVisibility(View.GONE);
		viewHolder.sendStateProgress.setVisibility(View.GONE);
		// For messages by the logged-in user, plain style hides both heads and side style shows
		// the right head with a right-nested bubble. A given authorName always goes to rightName.
		if (TextUtils.equals(myUserId, message.getAuthorId())) {
			isLeft = false;
			if (!isSideTemplate){//非左右侧发送
				viewHolder.rightHead.setVisibility(View.GONE);
				viewHolder.leftHead.setVisibility(View.GONE);
				viewHolder.contentLayout.setBackgroundResource(ImContext
						.getResourceId("drawable", "aliwx_weitao_msg_bg"));
			}else{
				mContactAvatarLoader.setAvatarByContactId(viewHolder.rightHead, message.getAuthorId(), false);
				viewHolder.rightHead.setVisibility(View.VISIBLE);
				viewHolder.rightHead.setTag(ImContext.getResourceId("id", "head"), message.getAuthorId());
				viewHolder.leftHead.setVisibility(View.INVISIBLE);
				viewHolder.contentLayout.setBackgroundResource(ImContext
						.getResourceId("drawable", "aliwx_comment_r_nested"));
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) viewHolder.contentLayout.getLayoutParams();
				// Pins the bubble between the two head views. The unused head is INVISIBLE rather
				// than GONE, so it still holds its space.
				p.addRule(RelativeLayout.LEFT_OF, ImContext
						.getResourceId("id", "right_head"));
				p.addRule(RelativeLayout.RIGHT_OF, ImContext
						.getResourceId("id", "left_head"));
			}
			
			// The init state shows the send-state view and sending shows the progress view. Any
			// other state keeps both hidden.
			if (message.getHasSend() == YWMessageType.SendState.init) {
				viewHolder.sendState.setVisibility(View.VISIBLE);
			} else if (message.getHasSend() == YWMessageType.SendState.sending){
				viewHolder.sendStateProgress.setVisibility(View.VISIBLE);
			}
		} else {
			if (isSideTemplate) {//左右侧发送
				isLeft = true;//名字在左侧
				viewHolder.leftHead.setTag(ImContext.getResourceId("id", "head"), message.getAuthorId());
				mContactAvatarLoader.setAvatarByContactId(viewHolder.leftHead, message.getAuthorId(), false);
				viewHolder.leftHead.setVisibility(View.VISIBLE);
				viewHolder.rightHead.setVisibility(View.INVISIBLE);
				viewHolder.contentLayout.setBackgroundResource(ImContext
						.getResourceId("drawable", "aliwx_comment_l_nested"));
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) viewHolder.contentLayout.getLayoutParams();
				p.addRule(RelativeLayout.RIGHT_OF, ImContext
						.getResourceId("id", "left_head"));
				p.addRule(RelativeLayout.LEFT_OF, ImContext
						.getResourceId("id", "right_head"));
				
				bindAuthorName(viewHolder.authorNick, message);
			}  else {//非左右侧发送
				// Plain-style messages from other users count as right-aligned, so a given
				// authorName lands in rightName.
				isLeft = false;
				viewHolder.contentLayout.setBackgroundResource(ImContext
						.getResourceId("drawable", "aliwx_weitao_msg_bg"));
				viewHolder.leftHead.setVisibility(View.GONE);
				viewHolder.rightHead.setVisibility(View.GONE);
				viewHolder.authorNick.setVisibility(View.GONE);
			}
		}
		// A null authorName hides both name labels. Otherwise isLeft picks exactly one label to
		// show.
		if (authorName != null) {
			if (isLeft) {
				viewHolder.leftName.setText(authorName);
				viewHolder.leftName.setVisibility(View.VISIBLE);
				viewHolder.rightName.setVisibility(View.GONE);
			} else {
				viewHolder.rightName.setText(authorName);
				viewHolder.rightName.setVisibility(View.VISIBLE);
				viewHolder.leftName.setVisibility(View.GONE);
			}
		}else{
			viewHolder.rightName.setVisibility(View.GONE);
			viewHolder.leftName.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 作者id带后缀或作者是好友时显示作者名字
	 */
	protected void bindAuthorName(TextView textView, YWMessage message) {
		String authorUserId = message.getAuthorUserId();
		boolean showAuthorName = false;
		// If stripColonSuffix changes the id, the id carries a colon suffix, and that alone shows
		// the name. Otherwise the author must be a friend in ContactService.
		if (!TextUtils.equals(
				AccountUtils.stripColonSuffix(authorUserId),
				authorUserId)) {
			showAuthorName = true;
		}
		if (!showAuthorName) {
			ContactService service = new ContactService();
			if (service != null) {
				ContactItem item = (ContactItem) service.getContact(authorUserId);
				if (item != null) {
					if (item.isFriend()) {
						showAuthorName = true;
					}
				}
			}
		}

		if (showAuthorName) {
			textView.setVisibility(View.VISIBLE);
			// Prefers the author's user name and falls back to the short form of the id. Both pass
			// through getColonSuffix before they are displayed.
			if (!TextUtils.isEmpty(message
					.getAuthorUserName())) {
				textView.setText(AccountUtils.getColonSuffix(message
						.getAuthorUserName()));
			} else {
				textView.setText(AccountUtils.getColonSuffix(AccountUtils
						.getShortUserId(authorUserId)));
			}
		} else {
			textView.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Holds the views that a template row binds. A subclass fills it when it inflates the row.
	 */
	public static class TemplateViewHolder{
		public TextView title;
		public ImageView line;
		public WXNetworkImageView leftHead;
		public WXNetworkImageView rightHead;
		public View contentLayout;
		public View sendState;
		public View sendStateProgress;
		public TextView leftName;
		public TextView rightName;
		public TextView authorNick;
	}
	
}

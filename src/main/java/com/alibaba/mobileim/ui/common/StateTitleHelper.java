/*
 * Drives the title bar of a conversation list fragment. It either shows the built-in bar, with its
 * title text and left button, or swaps in a custom title view supplied by the fragment. It also
 * shows or hides a network warning strip through a NetWarnMonitor. While a custom title is in use,
 * setName and the left-button setters leave the built-in views alone, and progress is passed to
 * the fragment instead. Tapping the warning opens the system wireless settings. release() detaches
 * the monitor's listeners.
 */
package com.alibaba.mobileim.ui.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.aop.AspectConversationFragment;
import com.alibaba.mobileim.channel.util.Logger;
import com.alibaba.mobileim.utility.ResourceUtil2;

public class StateTitleHelper implements View.OnClickListener, IStateTitleView {
	private TextView selfTitleView;
	private TextView leftButton;
	private Context context;
	private View customTitleView;
	private View netWarnView;
	private RelativeLayout titleBar;
	private RelativeLayout titleBarLayout;
	private AspectConversationFragment activity;
	private View updateMessageLayout;
	private NetWarnMonitor netWarnMonitor;

	public StateTitleHelper(AspectConversationFragment activity, View parentView, Context context, boolean isRegister) {
		this.activity = activity;
		titleBarLayout = (RelativeLayout) parentView.findViewById(ResourceUtil2.getResourceId(context, "id", "title_bar_layout"));
		titleBar = (RelativeLayout) parentView.findViewById(ResourceUtil2.getResourceId(context, "id", "title_bar"));
		selfTitleView = (TextView) parentView.findViewById(ResourceUtil2.getResourceId(context, "id", "title_self_title"));
		leftButton = (TextView) parentView.findViewById(ResourceUtil2.getResourceId(context, "id", "left_button"));

		// 自定义导航栏标题
		customTitleView = this.activity.getCustomConversationListTitle();
		// The custom view replaces everything inside titleBarLayout at the aliwx_title_bar_height
		// size, and the built-in titleBar is hidden. Without titleBarLayout, the built-in bar is
		// shown even though customTitleView stays set.
		if (customTitleView != null && titleBarLayout != null) {
			titleBar.setVisibility(View.GONE);
			int height = (int) context.getResources().getDimension(ResourceUtil2.getResourceId(context, "dimen", "aliwx_title_bar_height"));
			RelativeLayout.LayoutParams layoutParames = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, height);
			titleBarLayout.removeAllViews();
			titleBarLayout.addView(customTitleView, layoutParames);
		} else {
			titleBar.setVisibility(View.VISIBLE);
			leftButton.setVisibility(View.VISIBLE);
		}

		// The strip's visibility is driven by NetWarnMonitor through showNetWarn and hiderNetWarn.
		netWarnView = parentView.findViewById(ResourceUtil2.getResourceId(context, "id", "net_warn"));
		netWarnView.setOnClickListener(this);
		this.context = context;
		// The monitor follows network type changes at once, but follows reconnect events only when
		// isRegister is true.
		netWarnMonitor = new NetWarnMonitor(this, context);
		updateMessageLayout = parentView.findViewById(ResourceUtil2.getResourceId(context, "id", "update_message_layout"));
		if (updateMessageLayout != null) {
			// The progress layout starts hidden; showTitleProgress toggles it.
			updateMessageLayout.setVisibility(View.GONE);
		}
		if (isRegister) {
			netWarnMonitor.registerListener();
		}
	}

	/**
	 * 设置标题旁边的进度条显示状态
	 * @param show
	 */
	public void showTitleProgress(boolean show) {
		// Without update_message_layout in the parent view, progress requests are ignored, custom
		// title included. On the built-in bar, the progress layout and the title text swap
		// visibility.
		if (updateMessageLayout != null) {
			if (show) {
				if (customTitleView != null) {
					activity.setCustomTitleProgressBar(customTitleView, show);
				} else {
					updateMessageLayout.setVisibility(View.VISIBLE);
					selfTitleView.setVisibility(View.GONE);
				}
			} else {
				if (customTitleView != null) {
					activity.setCustomTitleProgressBar(customTitleView, show);
				} else {
					updateMessageLayout.setVisibility(View.GONE);
					selfTitleView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	public void refreshNetWarn() {
		// Re-evaluates the warning at once on the calling thread, not through the posted path.
		netWarnMonitor.refresh();
	}

	@Override
	public void setName(String user) {
		if (customTitleView == null) {
			selfTitleView.setText(user);
		}
	}

	@Override
	public void setImage(Bitmap bitmap) {
	}

	@Override
	public void setContent(String content) {

	}

	@Override
	public void onClick(View v) {
		try {
			// startActivity can throw, for example when no activity handles the settings intent.
			// The failure is only logged.
			context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		} catch (Exception e) {
			Logger.warn("StateTitleHelper", "onClick e=" + e.getMessage());
		}
	}

	@Override
	public void showNetWarn() {
		netWarnView.setVisibility(View.VISIBLE);
	}

	@Override
	public void hiderNetWarn() {
		netWarnView.setVisibility(View.GONE);
	}

	public void release() {
		// Removes the network-state listener and the connection listener. The connection listener
		// is removed even when it was never registered.
		if (netWarnMonitor != null) {
			netWarnMonitor.release();
		}
	}

	@Override
	public void setLeftButtonVisibility(int visibility) {
		// Ignored while a custom title is in use, because leftButton belongs to the built-in bar.
		if (customTitleView == null) {
			leftButton.setVisibility(visibility);
		}
	}

	@Override
	public void setLeftButtonListener(String text, View.OnClickListener clickListener) {
		if (customTitleView == null) {
			leftButton.setText(text);
			leftButton.setOnClickListener(clickListener);
		}
	}

}

/*
 * Applies a globally configured button style to a standard Button. Each constructor calls
 * initView, which reads the static appearance extensions from AliUserLogin. When a ButtonStyle is
 * present, it overrides the text colour and background resource; otherwise the XML or theme
 * styling stays.
 */
package com.ali.user.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.ali.user.mobile.common.api.AliUserLogin;
import com.ali.user.mobile.common.api.ButtonStyle;
import com.ali.user.mobile.common.api.LoginApprearanceExtensions;

public class AUButton extends Button {
	public AUButton(Context context) {
		super(context);
		initView(context);
	}

	public AUButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AUButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	@SuppressWarnings("deprecation")
	private void initView(Context context) {
		// The static field is read once at construction, so a style set later affects only buttons
		// created afterwards.
		LoginApprearanceExtensions mAppreanceExtentions = AliUserLogin.mAppreanceExtentions;
		if (mAppreanceExtentions != null && mAppreanceExtentions.getButtonStyle()!= null) {
			ButtonStyle buttonStyle = mAppreanceExtentions.getButtonStyle();
			this.setTextColor(buttonStyle.textColor);
			this.setBackgroundResource(buttonStyle.background);
		}

	}

}

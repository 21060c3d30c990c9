/*
 * Shows a login-method picker with a mobile option and a Taobao option, then reports the choice to
 * a listener. showDialog displays it and fills in the captions, each button click dismisses it,
 * and the click is mapped to a LoginMode. Register the listener before the user can click, or the
 * choice is lost.
 */
package com.tmall.mmaster.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tmall.mmaster.R;

public class SelectLoginDialog extends Dialog implements View.OnClickListener {
	private OnSelectListener mListener;
	
	public SelectLoginDialog(Context context) {
		super(context, R.style.SelectLoginDialog);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_login);
		findViewById(R.id.login_mobile_btn).setOnClickListener(this);
		findViewById(R.id.login_taobao_btn).setOnClickListener(this);
	}
	
	/**
	 * The captions are set after show() because onCreate, which inflates the layout, only runs on
	 * the first show; before that findViewById would find nothing.
	 */
	public void showDialog() {
		super.show();
		
		((TextView)findViewById(R.id.login_mobile_msg)).setText("通过手机号登录");
		((TextView)findViewById(R.id.login_mobile_tips)).setText("已绑定：家装 门店服务 银泰服务");
		((TextView)findViewById(R.id.login_taobao_msg)).setText("通过淘宝账号登录");
		((TextView)findViewById(R.id.login_taobao_tips)).setText("已绑定：车码头");
	}
	
	public void setOnSelectListener(OnSelectListener listener) {
		this.mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// The dialog closes on any click, even when no listener is set, and the listener runs only
		// after the dismissal.
		dismiss();
		if (mListener != null) {
			if (v.getId() == R.id.login_mobile_btn) {
				mListener.onSelect(LoginMode.MOBILE);
			} else if (v.getId() == R.id.login_taobao_btn) {
				mListener.onSelect(LoginMode.TAOBAO);
			}
		}
	}

	public interface OnSelectListener {
		public void onSelect(LoginMode mode);
	}
	
	public enum LoginMode {
		MOBILE, TAOBAO;
	}

}

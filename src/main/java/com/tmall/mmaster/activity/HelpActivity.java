/*
 * Help screen with a back button and title, whose userHelp method opens the help manual page in
 * MWebActivity.
 */
package com.tmall.mmaster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tmall.mmaster.R;

/**
 * 帮助界面
 */
public class HelpActivity  extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help);
		initTitleView();
		initBodyView();
	}
	
	
	private void initBodyView() {

	}

	/**
	 * 渲染顶部标题
	 */
	private void initTitleView() {
		Button mTitleView=(Button)findViewById(R.id.button_back);
		mTitleView.setVisibility(View.VISIBLE);
		mTitleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back();
			}
		});
		
		((TextView)findViewById(R.id.top_title)).setText("用户帮助");
	}
	
	
	/**
	 * Passes the page title and URL to MWebActivity as the "title" and "url" extras.
	 */
	public void userHelp(View view){
		Intent webview = new Intent(HelpActivity.this, MWebActivity.class);
		webview.putExtra("title", "帮助手册");
		webview.putExtra("url", "http://home.shop.example/go/market/jiazhuang/miaohelp.php");
		startActivity(webview);
	}
}

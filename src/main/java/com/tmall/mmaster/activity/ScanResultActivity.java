/*
 * Shows the code from the "code" extra, which ScanActivity's lookup passes for business types it
 * does not send to a task screen, under a title bar with a back button.
 */
package com.tmall.mmaster.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tmall.mmaster.R;

public class ScanResultActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_scan_result);

		UTPageName="ScanResultPage";

		// The icon font gives the back button its glyph.
		Typeface typeface = Typeface.createFromAsset(getAssets(),"tae_sdk_plugins/msficonfont.ttf");

		//初始化view：非耗时
		//back
		Button back = (Button) findViewById(R.id.bt_left);
		back.setVisibility(View.VISIBLE);
		back.setTypeface(typeface);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		//title
		TextView title = (TextView) findViewById(R.id.tv_title_header);
		title.setText("扫描结果");

		//拿着扫描的结果进行附值
		Intent intent =getIntent();
		// Without the extra, result_text keeps whatever the layout gives it.
		if(intent.hasExtra("code"))
		{
			String str2=intent.getStringExtra("code");
			TextView tv2= (TextView) findViewById(R.id.result_text);
			tv2.setText(str2);
		}
	}
}

/*
 * Shows an about screen: a header with an icon-font back button, a version line built from the
 * application's version name and code, and handlers that open web pages in MWebActivity.
 * UTPageName is set in onCreate, before the base class's onResume reads it, so the page is
 * reported to the analytics tracker. aboutCopyright, aboutSoftware and userFeedback each take a
 * View, the signature that a layout onClick attribute requires.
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
import com.tmall.mmaster.application.MasterApplication;
import com.tmall.mmaster.util.LogUtils;

public class AboutActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requesting a window feature after content is
		// added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		UTPageName = "AboutPage";
		
		initTitleView();
		initBodyView();
	}
	
	private void initBodyView() {
		TextView versionView = (TextView) findViewById(R.id.version_text_view);
		// The format resource receives the version name first and the version code second, in that
		// order.
		versionView.setText(getString(R.string.text_about_version,
				MasterApplication.getInstance().getVersionName(), MasterApplication.getInstance()
						.getVersionCode()));
	}
	private void initTitleView(){
		Typeface iconTf = LogUtils.loadIconFont(this);
		
		Button leftButton = (Button)findViewById(R.id.header_left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setTypeface(iconTf);
		
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Since this is not a RegisterActivity, the base back() simply finishes this
				// screen.
				AboutActivity.this.back();
			}
		});
		
		TextView titleView = (TextView)findViewById(R.id.header_title);
		titleView.setText(R.string.md_title_more);
		
		Button rightButton =(Button) findViewById(R.id.header_right_btn);
		rightButton.setText(R.string.icon_setting);
		rightButton.setTypeface(iconTf);
		// The right button is styled but then hidden with GONE, so it takes no room in the header.
		rightButton.setVisibility(View.GONE);
	}
	
	public void aboutCopyright(View v){
		Intent intent = new Intent(this, MWebActivity.class);
		intent.putExtra("title", getString(R.string.text_copyright));
		intent.putExtra("url", "http://jia.tmall.com/go/market/jiazhuang/miaoright.php");
		// Guards against ActivityNotFoundException when no activity resolves the intent.
		if (hasActivity(intent)) {
			startActivity(intent);
		}
	}

	public void aboutSoftware(View v){
		// Unlike the two web handlers here, the base method starts its page without a hasActivity
		// check.
		openSoftwareLicense();
	}
	
	public void userFeedback(View v){
		Intent  intent = new Intent(this,MWebActivity.class);
		intent.putExtra("title", getString(R.string.text_about_user_feedback));
		intent.putExtra("url", "https://yq.open.taobao.com/h5/m/feedbacks?productId=250&source=Wireless");
		if (hasActivity(intent)) {
			startActivity(intent);
		}
	}
}

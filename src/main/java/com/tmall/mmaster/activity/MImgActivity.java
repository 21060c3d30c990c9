/*
 * Shows an image passed as bytes under "imgbtye" as the background of the img_show layout. The
 * delete button returns RESULT_OK with "imgIndex" set to 1, and the back button calls back().
 */
package com.tmall.mmaster.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.tmall.mmaster.R;

public class MImgActivity extends BaseActivity {
	
	private byte[] imgb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mmimg);
		Intent mIntent  = getIntent();
		if(mIntent!=null){
			imgb = mIntent.getByteArrayExtra("imgbtye");
		}
		initProgressDialog();
		initBodyView();
		
	}

	private void initBodyView() {
		// Without image bytes nothing is drawn and neither button gets a listener.
		if( imgb!=null ){
			Bitmap bm = BitmapFactory.decodeByteArray(imgb, 0,imgb.length);
			Drawable d = new BitmapDrawable(getResources(), bm);
			LinearLayout ll = (LinearLayout)findViewById(R.id.img_show);
			ll.setBackgroundDrawable(d);
			ll.setFocusable(true);
			findViewById(R.id.id_img_delete).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(MImgActivity.this,VerifyTabActivity.class);
					// The caller receives this value in the result intent it reads through
					// onActivityResult.
					mIntent.putExtra("imgIndex", 1);
					MImgActivity.this.setResult(Activity.RESULT_OK, mIntent);
					finish();
					overridePendingTransition(Activity.RESULT_OK, Activity.RESULT_OK);
				}
			});
			
			findViewById(R.id.id_img_back).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					back();
				}
			});
		
		}
	}

}

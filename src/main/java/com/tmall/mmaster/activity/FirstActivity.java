/*
 * Intro pager made of an InitScrollLayout of screens and a row of dot ImageViews, one dot per
 * screen, where the disabled dot marks the current screen. Swipes report through OnViewChange and
 * dot taps snap the layout, and both go through setCurPoint. The gotoWelcome button clears the
 * first-use flag and moves on to LoginActivity.
 */
package com.tmall.mmaster.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tmall.mmaster.R;
import com.tmall.mmaster.common.db.UserStore;
import com.tmall.mmaster.widget.InitScrollLayout;
import com.tmall.mmaster.widget.OnViewChangeListener;

public class FirstActivity extends Activity implements 
		OnViewChangeListener, View.OnClickListener {


	private InitScrollLayout mScrollLayout;
	private ImageView[] mImageViews;
	private int mViewCount;
	private int mCurSel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_first);
		init();
	}

	/**
	 * 初始化组件
	 */
	private void init() {
		mScrollLayout = (InitScrollLayout) findViewById(R.id.ScrollLayout);
		LinearLayout pointLLayout = (LinearLayout) findViewById(R.id.llayout);

		// llayout must hold at least as many ImageView children as there are screens, or the loop
		// below fails.
		mViewCount = mScrollLayout.getChildCount();
		mImageViews = new ImageView[mViewCount];

		for (int i = 0; i < mViewCount; i++) {
			mImageViews[i] = (ImageView) pointLLayout.getChildAt(i);
			mImageViews[i].setEnabled(true);
			mImageViews[i].setOnClickListener(this);
			// The tag stores the dot's screen index, which onClick reads back.
			mImageViews[i].setTag(i);
		}

		mCurSel = 0;
		mImageViews[mCurSel].setEnabled(false);
		mScrollLayout.setOnViewChangeListener(this);
		
		((Button)findViewById(R.id.gotoWelcome)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserStore.setFirstUse(FirstActivity.this, false);
				Intent intent = new Intent(FirstActivity.this, LoginActivity.class);
				intent.putExtra("isExist", true);
				startActivity(intent);
				// Finishing removes the intro from the back stack.
				finish();
			}
		});
	}

	private void setCurPoint(int index) {
		// Out-of-range or unchanged indexes are ignored; with 3 screens, index 3 or -1 returns at
		// once.
		if (index < 0 || index > mViewCount - 1 || mCurSel == index) {
			return;
		}

		mImageViews[mCurSel].setEnabled(true);
		mImageViews[index].setEnabled(false);
		mCurSel = index;
	}

	@Override
	public void OnViewChange(int view) {
		setCurPoint(view);
	}

	@Override
	public void onClick(View v) {
		int pos = (Integer) (v.getTag());
		setCurPoint(pos);
		mScrollLayout.snapToScreen(pos);
	}

}

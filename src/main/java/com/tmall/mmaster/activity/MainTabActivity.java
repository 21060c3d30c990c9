/*
 * Hosts three tabs in a FragmentTabHost, each showing an icon-font glyph and a label built by
 * getTabItemView from parallel arrays. After every tab change, updateTabBackground recolors each
 * tab's icon and label so that only the current tab is highlighted. The back key is offered first
 * to the discover tab's fragment.
 */
package com.tmall.mmaster.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.tmall.mmaster.R;
import com.tmall.mmaster.webview.ExploreFragment;

public class MainTabActivity extends BaseActivity {
	private static final String TAG = MainTabActivity.class.getSimpleName();
	private FragmentTabHost mTabHost;
	private LayoutInflater layoutInflater;
	/**
	 * fragmentArray, mImageViewArray and mTextviewArray are indexed by tab position and must stay
	 * the same length and order, because initView sizes its loop from fragmentArray.
	 * mImageViewArray holds string resources that are drawn in the icon font.
	 */
	private Class[] fragmentArray = { TaskFragmentPage.class, ExploreFragment.class, MineFragmentPage.class};
	private int[] mImageViewArray = {R.string.ms_page_list, R.string.ms_page_fx, R.string.ms_page_mine };
	private String[] mTextviewArray = { "任务","发现","我的" };
	private Typeface typeface;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_maintab);
		typeface = Typeface.createFromAsset(getAssets(), "tae_sdk_plugins/msficonfont.ttf");
		UTPageName = "工单任务";
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initView() {
		layoutInflater = LayoutInflater.from(this);

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, super.getSupportFragmentManager(), R.id.realtabcontent);

		final int size = fragmentArray.length;
		// Only the second tab, ExploreFragment, receives a url argument; the other tabs get empty
		// bundles.
		Bundle bundle = new Bundle();
		bundle.putString("url", "https://pages.store.example/act/discover");
		Bundle[] args = new Bundle[] { new Bundle(),bundle, new Bundle()};
		for (int i = 0; i < size; i++) {
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], args[i]);
		}
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
			@Override
			public void onTabChanged(String tabId) {
				updateTabBackground(mTabHost);
			}
		});
		// Tab 0 is already current after addTab, so setCurrentTab(0) does not fire the listener
		// and the colors are applied directly.
		mTabHost.setCurrentTab(0);
		updateTabBackground(mTabHost);
	}

	private void updateTabBackground(TabHost tabs) {
		for (int i = 0; i < tabs.getTabWidget().getChildCount(); i++) {
			View v = tabs.getTabWidget().getChildAt(i);
			// The current tab gets the highlight color ms_btn_orange_nor and every other tab gets
			// ms_text_main.
			if (tabs.getCurrentTab() == i) {
				((TextView)v.findViewById(R.id.icons)).setTextColor(getResources().getColor(R.color.ms_btn_orange_nor));
				((TextView)v.findViewById(R.id.title)).setTextColor(getResources().getColor(R.color.ms_btn_orange_nor));
			} else {
				((TextView)v.findViewById(R.id.icons)).setTextColor(getResources().getColor(R.color.ms_text_main));
				((TextView)v.findViewById(R.id.title)).setTextColor(getResources().getColor(R.color.ms_text_main));
			}
		}
	}

	private View getTabItemView(int index) {
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);
		TextView mImageView = (TextView) view.findViewById(R.id.icons);
		mImageView.setText(mImageViewArray[index]);
		mImageView.setTypeface(typeface);
		TextView mTextView = (TextView) view.findViewById(R.id.title);
		mTextView.setText(mTextviewArray[index]);
		return view;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Index 1 is the ExploreFragment tab, following the order of fragmentArray. If its
		// onBackKeyDown consumes the key the activity stays; otherwise the default back handling
		// runs.
		if (keyCode == KeyEvent.KEYCODE_BACK &&mTabHost.getCurrentTab()==1) {
			ExploreFragment fragment  = (ExploreFragment) getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
			if(fragment.onBackKeyDown(keyCode))
				return true;
		} 
		return super.onKeyDown(keyCode, event); 
	}
}

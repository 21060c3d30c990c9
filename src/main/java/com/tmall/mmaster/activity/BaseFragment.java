/*
 * Base fragment that loads the icon-font typeface in onCreate, keeps the attached activity as
 * mContext, and reports UTPageName to the UTAnalytics tracker on resume and pause. onCreateView
 * returns null, so subclasses inflate their own view and store it in mMainView before calling
 * initTitleView to style the default header.
 */
package com.tmall.mmaster.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tmall.mmaster.R;
import com.tmall.mmaster.util.LogUtils;
import com.ut.mini.UTAnalytics;

public class BaseFragment extends Fragment{
	/**
	 * Set in onAttach, so it is null before the fragment is attached.
	 */
	protected Context mContext;
	//To support iconfont
	protected Typeface typeface;
	protected View mMainView;
	//page for ut 
	protected String UTPageName;
	
	public BaseFragment(){
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		typeface = LogUtils.loadIconFont(getContext());
	}
	@Override
	public void onResume() { 
		super.onResume();
		if (UTPageName != null) {
			UTAnalytics.getInstance().getDefaultTracker().pageAppear(getContext(), UTPageName);
		}
	}

	@Override
	public void onPause() { 
		super.onPause();
		if (UTPageName != null) {
			UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(getContext());
		}
	}
	@Override
    public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext=activity;
	}
	protected boolean hasActivity(Intent intent) {
		// Call only while attached; getActivity() is null otherwise and this throws.
		return getActivity().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		return null;
	}
	
	/**
	 * 配置加载的titleview,
	 * 可以通过复写，修改相关的配置
	 * 这里先提供一个默认的风格
	 */
	protected void initTitleView() {
		// Does nothing until mMainView is set. The layout must contain header_title and
		// header_right_btn, or the calls below throw.
		if (mMainView != null) {
			//配置title
			TextView tvTitle = (TextView) mMainView.findViewById(R.id.header_title);
			tvTitle.setText(R.string.md_title_plan);
			tvTitle.setTypeface(typeface);
			tvTitle.setTextSize(22);
			tvTitle.setTextColor(getResources().getColor(R.color.main_title_divder_color));
			
			Button rightButton =(Button) mMainView.findViewById(R.id.header_right_btn);
			rightButton.setVisibility(View.GONE);
		}
	}
}

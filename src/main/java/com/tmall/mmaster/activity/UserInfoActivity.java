/*
 * Displays the stored user's name and mobile number in masked form, and offers edit and logout
 * actions. onResume reloads the user from UserStore each time the screen comes back to the
 * foreground, so changes saved by UserInfoEditActivity show up on return. The name keeps its first
 * and last characters, and the mobile keeps its first three and last four.
 */
package com.tmall.mmaster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.taobao.login4android.Login;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;
import com.tmall.mmaster.R;
import com.tmall.mmaster.common.db.UserStore;
import com.tmall.mmaster.mtop.MsfUserDTO;

public class UserInfoActivity extends BaseActivity {
	private TextView nameTV = null;
	private TextView mobileTV = null;
	private TextView editUser = null;
	private static final int UPDATE_USER = 100001;
	private MsfUserDTO userDTO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_userinfo);
		initTitleView();
		initBodyView();
	}
	
	/**
	 * Keeps the characters at index 0 and length-1 and stars the rest, so "Alice" becomes "A***e".
	 * One- and two-character names show unchanged. It needs userDTO to be loaded first, which
	 * onResume does just before calling it.
	 */
	private void setUserName(){
		String ss = userDTO.getName();
		StringBuffer sb = new StringBuffer();
		for(int i =0 ;i < ss.length(); i++){
			if(i==0 || i==(ss.length()-1)){
				sb.append(ss.charAt(i));
			}else{
				sb.append("*");
			}
		}
		nameTV.setText(sb.toString());
	}

	@Override
	protected void onResume() {
		super.onResume();
		userDTO = UserStore.getUser(this);
		setUserName();
		
		// Stars indices 3 through length-5. For the 11-digit "13812345678" that is indices 3 to 6,
		// giving "138****5678". Strings of seven or fewer characters have an empty range and show
		// unchanged.
		StringBuffer sb = new StringBuffer();
		String ss = userDTO.getMobile()+"";
		for(int i=0;i<ss.length();i++){
			if(i>=3 && i<=((ss.length())-5)){
				sb.append("*");
			}else{
				sb.append(ss.charAt(i));
			}
		}
		mobileTV.setText(sb.toString());
	}

	private void initTitleView() {
		Button backButton = (Button) findViewById(R.id.button_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back();
			}
		});
		TextView topTitleTV = (TextView) findViewById(R.id.top_title);
		topTitleTV.setText("用户信息");
		View layout = findViewById(R.id.title_bg);
		layout.setBackgroundResource(R.drawable.userbg_up);
	}

	private void initBodyView() {
		nameTV = (TextView) findViewById(R.id.nameTV);
		mobileTV = (TextView) findViewById(R.id.mobileTV);
		editUser = (TextView) findViewById(R.id.editUser);
		editUser.setEnabled(true);
		editUser.setFocusable(true);
		editUser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TBS.Adv.ctrlClickedOnPage(getPageKey(), CT.Button, "edit");
				Intent intent = new Intent(UserInfoActivity.this, UserInfoEditActivity.class);
				startActivity(intent);
			}
			
		});
	}
	
	/**
	 * Clears the locally stored user by saving an empty MsfUserDTO before the library logout. A
	 * failure from Login.logout is only logged, so the tracking call and finish still run.
	 */
	public void logout(View view) {
		UserStore.saveUser(new MsfUserDTO(), this);
		try{
			Login.logout();
		}catch(Exception e){
			Log.e("UserInfoActivity","logout exception",e);
		}
		TBS.Adv.ctrlClickedOnPage(getPageKey(), CT.Button, "LOGOUT");
		back();
	}

	@Override
	public void back() {
		this.finish();
	}
}

/*
 * Hosts the account-login screen. On creation it blocks screenshots, restores any saved login
 * parameter and places a single login fragment in R.id.loginContainer under the tag
 * "aliuser_account_login". That fragment is either a class supplied through the appearance
 * extensions or the default AccountFragment. A JSON login parameter passed in the intent is
 * parsed, re-serialized and handed to the fragment as arguments together with the register flag
 * and startTime. onNewIntent repeats the same placement for each new intent, and mLoginParam
 * survives process death as JSON in the instance-state bundle. Leaving through back or destroy
 * sends local broadcasts that receivers can use to cancel or reset login.
 */
package com.ali.user.mobile.login.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.ali.user.mobile.app.common.init.SDKReport;
import com.ali.user.mobile.app.init.Debuggable;
import com.ali.user.mobile.base.BaseFragment;
import com.ali.user.mobile.base.BaseFragmentActivity;
import com.ali.user.mobile.common.api.AliUserLogin;
import com.ali.user.mobile.common.api.LoginApprearanceExtensions;
import com.ali.user.mobile.log.AliUserLog;
import com.ali.user.mobile.login.param.LoginParam;
import com.ali.user.mobile.security.ui.R;
import com.alibaba.fastjson.JSON;
import com.taobao.statistic.TBS;
import com.ut.mini.UTAnalytics;

public class UserAccountActivity extends BaseFragmentActivity {
    private static final String TAG = "UserAccountActivity";
    /**
     * Bundle key under which onSaveInstanceState stores mLoginParam as JSON; onCreate and
     * onRestoreInstanceState both read it back.
     */
    private static final String KEY_LOGIN_PARAM = "aliuser_loginparam";
    private FragmentManager mFragmentManager;
    private LoginParam mLoginParam;

    /**
     * Action of the local broadcast sent from onDestroy; it is public so receivers can register
     * for the same string.
     */
    public final static String RESET_LOGIN_STATUS = "NOTIFY_LOGIN_STATUS_RESET";
    /**
     * Assigned only in the default-fragment branch, just before it is put into the arguments; the
     * custom branch passes whatever value the field holds, which is 0 until the default branch has
     * run.
     */
    private long startTime;


    @Override
    protected void onStart() {
        // A Throwable from the superclass start is printed and the activity finishes instead of
        // crashing.
        try{
            super.onStart();
        }catch (Throwable throwable){
            throwable.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        isLoginObserver = true;
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays
        // while credentials are on screen.
        if (Build.VERSION.SDK_INT >= 11) {// 避免截屏
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        
        UTAnalytics.getInstance().getDefaultTracker().skipPage(this);

        // 进程被回收后恢复登录参数
        if(savedInstanceState != null){
            // Only a non-empty saved string is parsed; a parse error is swallowed and mLoginParam
            // stays null.
            String loginParamString = savedInstanceState.getString(KEY_LOGIN_PARAM);
            if(!TextUtils.isEmpty(loginParamString)){
                try{
                    mLoginParam = JSON.parseObject(loginParamString, LoginParam.class);
                }catch (Exception e) {
                  //ignor
                }
            }
        }
        // openFragmentByAppId uses mFragmentManager, so it must be assigned first.
        mFragmentManager = getSupportFragmentManager();
        /**
         * 登录
         */
        openFragmentByAppId(getIntent());
        SDKReport.getInstance().reportAlipayInfo();
        setContentView(R.layout.user_login_fragment);
    }

    /**
     * Replaces the fragment under "aliuser_account_login" with a new one. For example, an intent
     * carrying key_loginParam "{...}" and ut_from_register true gives arguments
     * ut_from_register=true, startTime, and the re-serialized JSON. With no intent, an empty
     * string or a null parse result, the fragment is added without arguments.
     */
    private void openFragmentByAppId(Intent intent) {
        LoginApprearanceExtensions mAppreanceExtentions = AliUserLogin.mAppreanceExtentions;
        // Custom branch: the extension returns a class that is instantiated by reflection. Any
        // exception from instantiation, the cast or JSON parsing is printed, and then no fragment
        // is added.
        if(mAppreanceExtentions != null && mAppreanceExtentions.getFullyCustomizeAccountFragment() != null){
            try {
                BaseFragment noTitleFragment = (BaseFragment) mAppreanceExtentions.getFullyCustomizeAccountFragment().newInstance();
                // Removing the old fragment first keeps one fragment under this tag, which
                // onActivityResult relies on when it looks the fragment up.
                Fragment fragment = mFragmentManager.findFragmentByTag("aliuser_account_login");
                if(fragment != null){
                    mFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
                //处理数据
                if(intent != null){
                    String loginParamString = intent.getStringExtra("key_loginParam");
                    if(!TextUtils.isEmpty(loginParamString)){
                        LoginParam loginParam = JSON.parseObject(loginParamString, LoginParam.class);
                        if(loginParam != null){
                            Bundle bundle = new Bundle();
                            boolean fromRegister = intent.getBooleanExtra("ut_from_register", false);
                            bundle.putBoolean("ut_from_register", fromRegister);
                            bundle.putLong("startTime", startTime);
                            bundle.putSerializable("key_loginParam", JSON.toJSONString(loginParam));
                            noTitleFragment.setArguments(bundle);
                        }
                    }
                }
                mFragmentManager.beginTransaction().add(R.id.loginContainer, noTitleFragment, "aliuser_account_login").commitAllowingStateLoss();
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            // Default branch: JSON errors are swallowed here, so AccountFragment is still added,
            // just without arguments.
            BaseFragment noTitleFragment = new AccountFragment();
            Fragment accountFragment = mFragmentManager.findFragmentByTag("aliuser_account_login");
            if(accountFragment != null){
                mFragmentManager.beginTransaction().remove(accountFragment).commitAllowingStateLoss();
            }
            if(intent != null) {
                String loginParamString = intent.getStringExtra("key_loginParam");
                if(!TextUtils.isEmpty(loginParamString)){
                    try {
                        LoginParam loginParam = JSON.parseObject(loginParamString, LoginParam.class);
                        if(loginParam != null){
                            Bundle bundle = new Bundle();
                            boolean fromRegister = intent.getBooleanExtra("ut_from_register", false);
                            bundle.putBoolean("ut_from_register", fromRegister);
                            startTime = System.currentTimeMillis();
                            bundle.putLong("startTime", startTime);
                            bundle.putString("key_loginParam", JSON.toJSONString(loginParam));
                            noTitleFragment.setArguments(bundle);
                        }
                    }catch (Exception e){

                    }
                }
            }
            mFragmentManager.beginTransaction().add(R.id.loginContainer, noTitleFragment, "aliuser_account_login").commitAllowingStateLoss();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each new intent replaces the current fragment with one built from the new intent's
        // extras.
        openFragmentByAppId(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only to the tagged fragment and only while it is visible; a hidden
        // or absent fragment gets nothing.
        Fragment fragment = mFragmentManager.findFragmentByTag("aliuser_account_login");
        if (fragment != null && fragment.isVisible())
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-null parameter is saved, and a serialization error silently drops it.
        if(mLoginParam != null){
            try{
                outState.putString(KEY_LOGIN_PARAM, JSON.toJSONString(mLoginParam));
            }catch (Exception e){

            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState != null) {
            // Reads the same key as onCreate, so on recreation mLoginParam is parsed twice from
            // the same string.
            String loginParamString = savedInstanceState.getString(KEY_LOGIN_PARAM);
            if(!TextUtils.isEmpty(loginParamString)){
                try{
                    mLoginParam = JSON.parseObject(loginParamString, LoginParam.class);
                }catch (Exception e){

                }
            }
        }
    }

    private void sendCancelBroadcast(){
        // sendBroadcast reports whether any receiver matched; the result is only logged in debug
        // builds.
        boolean sendResult = LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(RESET_LOGIN_STATUS));
        if(Debuggable.isDebug()){
            AliUserLog.i(TAG, "send RESET_LOGIN_STATUS, sendResult=" + sendResult);
        }
    }

    @Override
    protected void onPause() {
        try{
            UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(this);
            super.onPause();
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
       try{
           super.onStop();
       }catch (Throwable throwable){
           throwable.printStackTrace();
       }

    }

    @Override
    public void onDestroy() {
        try{
            // The reset broadcast goes out before the references are cleared; the try also covers
            // super.onDestroy.
            sendCancelBroadcast();
            mFragmentManager =null;
            mLoginParam = null;
            super.onDestroy();
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        // Records the back button click, then finishes through finishCurrentAndNotify instead of
        // the default back handling.
        TBS.Page.buttonClicked("Button_back");
        finishCurrentAndNotify();
    }

    public void finishCurrentAndNotify(){
        // Sends the cancel broadcast, closes any progress dialog and finishes. It is public, so
        // other code holding the activity can end login the same way.
        Intent callSDKLoginIntent = new Intent("com.ali.user.sdk.login.CANCEL");
        boolean sendResult = LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(callSDKLoginIntent);

        dismissProgressDialog();

        if(Debuggable.isDebug()){
            AliUserLog.d(TAG, "notify login cancle : LOGIN_NOTIFY_BIZ. sendResult=" + sendResult);
        }
        finish();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// onBackPressed only exists from API level 5, so on older versions the first back key-down
    	// (keyCode 4) is routed to it by hand; the event still goes on to super.
    	if(android.os.Build.VERSION.SDK_INT < 5  && keyCode == 4 && event.getRepeatCount() == 0){
    		onBackPressed();
    	}
    	return super.onKeyDown(keyCode, event);
    }

    /**
     * Null unless restored from saved state or set through setLoginParam.
     */
    public LoginParam getLoginParam() {
        return mLoginParam;
    }

    public void setLoginParam(LoginParam loginParam) {
        this.mLoginParam = loginParam;
    }
}

/*
 * Builds the account-and-password login screen on top of AliUserLoginFragment. onCreate parses the
 * LoginParam from the arguments. onCreateView binds the widgets, runs afterViews, decides whether
 * to show the SSO entry, then reads saved login history on a background task and fills the account
 * field and a LoginHistoryAdapter drop-down from it. The fields isDropdownAccount,
 * mCurrentSelectedAccount, mLoginType and alipayAccountInTaoFragment are shared across methods;
 * they decide what getAccount and getLoginType return and which reset-password path onClick takes.
 * A long press deletes a history entry off the UI thread, then the drop-down is refreshed back on
 * it.
 */
package com.ali.user.mobile.login.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.app.init.Debuggable;
import com.ali.user.mobile.app.login.dataprovider.TaobaoAppProvider;
import com.ali.user.mobile.coordinator.CoordinatorWrapper;
import com.ali.user.mobile.info.AppInfo;
import com.ali.user.mobile.log.AliUserLog;
import com.ali.user.mobile.login.LoginType;
import com.ali.user.mobile.login.biz.LoginBusiness;
import com.ali.user.mobile.login.data.SecurityGuardManagerWraper;
import com.ali.user.mobile.login.param.LoginParam;
import com.ali.user.mobile.login.ui.adapter.LoginHistoryAdapter;
import com.ali.user.mobile.login.ui.helper.FragmentHelper;
import com.ali.user.mobile.rpc.HistoryAccount;
import com.ali.user.mobile.rpc.LoginHistory;
import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.widget.AUAutoCompleteTextView;
import com.ali.user.mobile.ui.widget.AUCheckCodeGetter;
import com.ali.user.mobile.ui.widget.AUPwdInputBox;
import com.ali.user.mobile.ui.widget.AUResizeLinearLayout;
import com.ali.user.mobile.ui.widget.AUTitleBar;
import com.ali.user.mobile.ui.widget.WidgetExtension;
import com.ali.user.mobile.utils.AccountUtil;
import com.ali.user.mobile.common.api.AliUserBind.BackgroundExecutor;
import com.ali.user.mobile.utils.MainThreadExecutor;
import com.ali.user.mobile.utils.ResourceUtil;
import com.ali.user.mobile.utils.StringUtil;
import com.ali.user.mobile.utils.Utils;
import com.ali.user.mobile.webview.WebViewActivity;
import com.alibaba.fastjson.JSON;
import com.taobao.android.sso.v2.launch.SsoLogin;
import com.taobao.android.sso.v2.launch.model.ISsoRemoteParam;
import com.taobao.statistic.TBS;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import java.util.List;

/**
 * Passes itself twice to LoginHistoryAdapter; onItemClick and onLongClick both cast the tapped
 * view's tag to HistoryAccount, so history rows must carry that tag.
 */
public class TaobaoUserLoginFragment extends AliUserLoginFragment implements View.OnLongClickListener{
    final protected String TAG = "login.TaobaoUserLoginFragment";
    protected LinearLayout      ssoContainer;                       // v2 sso 登录页面container、用于隐藏整个SSO登录入口的展示
    protected ImageView         ssoLoginBtn;                        // v2 sso 登录按钮
    protected TextView          ssoLoginTV;                              // v2 sso 登录页面描述
    /**
     * Entries backing the drop-down, taken from loginHistory.accountHistory and replaced by a
     * fresh store read after a deletion; stays null when the data provider reports isTaobaoApp,
     * because the adapter is then never built.
     */
    private List<HistoryAccount> loginHistoryList;
    private LoginHistoryAdapter<HistoryAccount> mLoginHistoryAdapter;
    /**
     * Last result of the background history read; its index field selects the most recently used
     * account.
     */
    private LoginHistory        loginHistory;
    protected AUResizeLinearLayout mViewContainers;
    /**
     * Read by getLoginType only while isDropdownAccount is true; it is set from the loginType of
     * whichever history entry was picked.
     */
    private LoginType           mLoginType          = LoginType.TAOBAO_ACCOUNT;
    /**
     * Start of the load timing reported in afterViews; comes from the "startTime" argument, or
     * from the current time when that is missing.
     */
    public long                 mRenderStartTime  ;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = null;
        String layoutName = null;
        // A saved state may name a layout resource by its name under "key_fragment_taobao"; when
        // that name is blank the default layout is used instead.
        if (savedInstanceState != null) {
            layoutName = savedInstanceState.getString("key_fragment_taobao");
        }
        // The superclass gets the first chance to supply the view; this fragment inflates its own
        // layout only when that returns null.
        view = super.onCreateView(inflater, container, savedInstanceState);
        if(view == null){
            try {
                //加载布局文件
                if(StringUtil.isBlank(layoutName)) {
                    view = inflater.inflate(R.layout.taobaouser_login_fragment, container, false);
                }else {
                    view = inflater.inflate(ResourceUtil.getLayoutId(layoutName), container, false);
                }
            } catch (Exception e) {
                // If inflation throws, the host activity is finished and null is returned, so none
                // of the widget binding below runs.
                if(getActivity() != null){
                    try {
                        getActivity().finish();
                    } catch (Exception e2) {
                    }
                }
                return view;
            }
        }

        //初始化控件
        mTitleBar = (AUTitleBar) view.findViewById(R.id.titlebar);
        mLoginFindPwd = (TextView) view.findViewById(R.id.loginFindPwd);
        mLoginButton = (Button) view.findViewById(R.id.loginButton);
        mAccountCompleteTextView = (AUAutoCompleteTextView) view.findViewById(R.id.userAccountInput);
        // Taps on the field's down arrow are routed into this fragment's onClick.
        mAccountCompleteTextView.getDownArrowView().setOnClickListener(this);
        mRegistNewTV = (TextView) view.findViewById(R.id.registNewUser);
        mViewContainers = (AUResizeLinearLayout) view.findViewById(R.id.viewContainers);
        // Shifts the whole container up when the keyboard would cover the login button, and
        // restores it when the keyboard closes.
        mViewContainers.setKeyBordStateListener(new AUResizeLinearLayout.KeyBordStateListener() {

            @Override
            public void onStateChange(int state, int keyBoardHeight) {
                switch (state) {
                case 1: // 键盘弹出
                    if (getActivity() != null) {
                        try {
                            int screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
                            // Only screens taller than 1000 pixels are adjusted; any failure while
                            // measuring is swallowed and leaves the layout as it is.
                            if (screenHeight > 1000) {
                                int[] location = new int[2];
                                mLoginButton.getLocationOnScreen(location);
                                // Example: screen 1920, button top at 1200, density 3 gives 1920 -
                                // 1200 - 270 = 450; with a 800 px keyboard the distance is 350, so
                                // the padding becomes -350, while a 400 px keyboard gives 0.
                                int loginButtonTop = screenHeight - location[1] - (int) (90 * getResources().getDisplayMetrics().density);      // 登录按钮到底部的距离
                                int distance =          // 中间顶高的距离 = (键盘高度 - 登录按钮到底部的距离)
                                loginButtonTop > keyBoardHeight ? 0 : keyBoardHeight - loginButtonTop;
                                mViewContainers.setPadding(0, -distance, 0, 0);
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;

                case 0: // 键盘收起
                    // Clears the negative top padding so the layout returns to its resting
                    // position.
                    mViewContainers.setPadding(0, 0, 0, 0);
                    break;
                }
            }
        });
        mSwitchUserLogin = (TextView) view.findViewById(R.id.switchLogin);
        mPasswordInputBox = (AUPwdInputBox) view.findViewById(R.id.userPasswordInput);
        mPasswordInputBox.setPasswordVisibleStateChangeListener(new AUPwdInputBox.PasswordVisibleStateChangeListener() {

            @Override
            public void onPasswordVisible(boolean isVisible) {
                if (isVisible) {
                    // Only the switch to a visible password is recorded in analytics; hiding it
                    // again is not.
                    UTHitBuilders.UTControlHitBuilder builder = new UTHitBuilders.UTControlHitBuilder("Page_Login1", "Page_Login1_Button-ShowPwd");
                    UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
                }
            }
        });
        mLoginCheckCodeGetter = (AUCheckCodeGetter) view.findViewById(R.id.checkCodeGetter);

        // v2 sso 登录入口部分初始化逻辑
        ssoContainer = (LinearLayout) view.findViewById(R.id.sso_container);
        ssoLoginBtn = (ImageView) view.findViewById(R.id.user_sso_v2_btn);
        ssoLoginTV = (TextView) view.findViewById(R.id.user_sso_v2_type_tv);

        //Activity 初始化操作
        afterViews();

        // sso v2 登陆入口显示逻辑
        if (DataProviderFactory.getDataProvider().needSsoV2Login()) {
            ssoContainer.setVisibility(View.VISIBLE);
            ssoLoginBtn.setVisibility(View.VISIBLE);
            ssoLoginBtn.setOnClickListener(this);
            if (Utils.isYunOS() && Utils.isSupportYunOSSsoV2(mAttachedActivity.getApplication())) {
                ssoLoginBtn.setImageResource(R.drawable.aliuser_sso_logo_yunos);
                ssoLoginTV.setText(R.string.aliuser_sso_v2_yunos_login);
            } else if (Utils.isSupportTBSsoV2(mAttachedActivity.getApplication())) {
                ssoLoginBtn.setImageResource(R.drawable.aliuser_sso_logo_taobao);
                ssoLoginTV.setText(R.string.aliuser_sso_v2_taobao_login);
            } else {
                ssoContainer.setVisibility(View.GONE);
                ssoLoginBtn.setVisibility(View.GONE);
            }
        } else {
            ssoContainer.setVisibility(View.GONE);
            ssoLoginBtn.setVisibility(View.GONE);
        }
        //历史账号预拉取历史记录，包含淘系和支付宝。预拉取必须放在afterViews后面
        setUserAccountFromHistory();

    	if(Debuggable.isDebug()){    	
    		AliUserLog.d(TAG, "onCreateView");
       }
        return view;
    }

    private void setUserAccountFromHistory(){
        // The history read runs in doInBackground; onPostExecute applies the result on the main
        // thread, where the views can be touched.
        new CoordinatorWrapper<Object>().execute(new AsyncTask<Object, Void, LoginHistory>(){
            @Override
            protected LoginHistory doInBackground(Object... params) {
                return SecurityGuardManagerWraper.getLoginHistory();
            }
            @Override
            protected void onPostExecute(LoginHistory result) {
                loginHistory = result;
                // Prefill is skipped when the history is null or empty, or when the provider
                // reports isTaobaoApp.
                if(loginHistory != null && loginHistory.accountHistory != null && loginHistory.accountHistory.size() > 0 && !DataProviderFactory.getDataProvider().isTaobaoApp()){
                    int userIndex = loginHistory.index;
                    loginHistoryList = loginHistory.accountHistory;
                    // An out-of-range index falls back to the last entry; for example, index -1
                    // with three entries selects entry 2.
                    if (userIndex < 0 || userIndex >= loginHistory.accountHistory.size()) {
                        userIndex = loginHistory.accountHistory.size() - 1;
                    }
                    // Only entries with alipayHid 0 are prefilled. The field shows the
                    // AccountUtil.hideAccount form, while the real name stays in
                    // mCurrentSelectedAccount, which getAccount returns while isDropdownAccount is
                    // true.
                    if (loginHistory.accountHistory.get(userIndex).alipayHid == 0) {
                    	mCurrentSelectedAccount = loginHistory.accountHistory.get(userIndex).userInputName;
                    	isDropdownAccount = true;
                    	String showAccount = AccountUtil.hideAccount(mCurrentSelectedAccount);
                        if (!TextUtils.isEmpty(showAccount)) {
                            mAccountCompleteTextView.getInputView().setText(showAccount);
                        }
                    	alipayAccountInTaoFragment = false;
                    }else{
                        alipayAccountInTaoFragment = true;
                    }
                }
                // readRecentHistory posts setRecentList to the main thread, which builds the
                // drop-down and may pick an account again.
                if(!DataProviderFactory.getDataProvider().isTaobaoApp()){
                    readRecentHistory();
                }
            }
        });
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);    	
    	// Runs before onCreateView, so mLoginParam and the registration fields are already set
    	// when updateRecentList reads them.
    	initParams();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page is marked as disappeared and then appeared again, so each resume is recorded
        // under "Page_Login1".
        UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(getActivity());
        UTAnalytics.getInstance().getDefaultTracker().pageAppearDonotSkip(getActivity(), "Page_Login1");
    }

    private void initParams() {
    	Bundle bundle = getArguments();    	
    	if (bundle != null) {
    		// The login parameter arrives as a JSON string and is parsed with fastjson into
    		// LoginParam; an empty string leaves mLoginParam unchanged.
    		String loginParamStr = (String)bundle.get("key_loginParam");
    		if(!TextUtils.isEmpty(loginParamStr)){
    			mLoginParam = JSON.parseObject(loginParamStr, LoginParam.class);
    		}
    		if(mLoginParam!=null){
    			mLoginBusiness.isFromRegist = mLoginParam.isFromRegister;
    		}
    		// With no parsed parameter, registAccount becomes the empty string, so the later
    		// account comparison in updateRecentList cannot match a real account.
    		mLoginBusiness.registAccount = mLoginParam==null?"":mLoginParam.loginAccount;
    		mLoginBusiness.utFromRegist = bundle.getBoolean("ut_from_register");
            mRenderStartTime = bundle.getLong("startTime");
		}
        // A missing or non-positive startTime falls back to now, so the load time reported in
        // afterViews then measures from onCreate.
        if(mRenderStartTime <=0 ){
            mRenderStartTime = System.currentTimeMillis();
        }

    }

    @Override
    protected void afterViews() {
        mRegistNewTV.setVisibility(View.VISIBLE);
        // The find-password link is hidden only when the provider is a TaobaoAppProvider that
        // reports the degrade flag; the switch link likewise depends on needAlipayLogin.
        if(DataProviderFactory.getDataProvider() instanceof TaobaoAppProvider && ((TaobaoAppProvider)DataProviderFactory.getDataProvider()).isFindPWDDegrade()){
            mLoginFindPwd.setVisibility(View.GONE);
        }
        if(DataProviderFactory.getDataProvider() instanceof TaobaoAppProvider && ((TaobaoAppProvider)DataProviderFactory.getDataProvider()).needAlipayLogin()){
            mSwitchUserLogin.setVisibility(View.VISIBLE);
        }else{
            mSwitchUserLogin.setVisibility(View.GONE);
        }
        isDropdownAccount = false;
        super.afterViews();
        // Reports the milliseconds elapsed since mRenderStartTime; for example, a start of 1000
        // and a current time of 1350 commit 350.
        TBS.Ext.commitEvent("Page_Login",65178,"load",(System.currentTimeMillis() - mRenderStartTime),"",new String[]{""});
        // A local broadcast announces that the login page has opened.
        LocalBroadcastManager.getInstance(mAttachedActivity.getApplicationContext()).sendBroadcast(
                new Intent("com.ali.user.sdk.login.OPEN"));
    }

    protected void readRecentHistory(){
    	MainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() { // UI thread
                setRecentList();
            }
        });
    }

    protected void setRecentList() {
        // The adapter may be built over a null list when no history was found.
        mLoginHistoryAdapter = new LoginHistoryAdapter<HistoryAccount>(mAttachedActivity, this, this, loginHistoryList);
        mAccountInputView.setAdapter(mLoginHistoryAdapter);
        updateRecentList();
    }
    
    private void updateRecentList(){
        // When mArrowDownView is null nothing below runs, including the token login. The arrow is
        // shown only when the history list is non-empty.
        if (mArrowDownView != null) {
            mArrowDownView.setVisibility(loginHistoryList != null && loginHistoryList.size() > 0 ? View.VISIBLE : View.GONE);
            String lastInput = mAccountInputView.getText().toString();           
            // A passed-in LoginParam takes priority over history: its account is shown unmasked,
            // and when it carries a token, login starts at once without user input.
            if(mLoginParam!=null){
            	isDropdownAccount = false;
            	mCurrentSelectedAccount = mLoginParam.loginAccount;
            	initAccount(mCurrentSelectedAccount);
            	if(!TextUtils.isEmpty(mLoginParam.token)){ // 运营商准备走免登流程
            	new CoordinatorWrapper<Object>().execute(new AsyncTask<Object, Void, HistoryAccount>() {

    				@Override
    				protected HistoryAccount doInBackground(Object... params) {
    					// The history lookup runs in the background; a null result means no saved
    					// entry matched.
    					return SecurityGuardManagerWraper.matchHistoryAccount(mLoginParam.loginAccount); //复用历史帐号list匹配该帐号是否是支付宝登录方式
    				}
    				@Override
    				protected void onPostExecute(HistoryAccount matchAccout) {
    					// getLoginParams receives the parameter and the matched entry, which may
    					// be null, before the login request is made.
    					getLoginParams(mLoginParam, matchAccout);
    					if(mLoginBusiness == null){
    					    mLoginBusiness = new LoginBusiness(mAttachedActivity,TaobaoUserLoginFragment.this);
    					}
    					// The register flag is dropped when the logged-in account differs from the
    					// registered one, for example registered "a" but the parameter names "b".
    					if(mLoginBusiness.isFromRegist
    					        && !TextUtils.equals(mLoginBusiness.registAccount, mLoginParam.loginAccount)){
                            // from register, but user account is not match
                            mLoginBusiness.isFromRegist = false;
					   }
	    				mLoginBusiness.login(mLoginParam);
    				}
            	});
            	}
            }else if (isDropdownAccount || TextUtils.isEmpty(lastInput)) {
                isDropdownAccount = false;
                if(loginHistory != null){
	                int lastIndex = loginHistory.index;
	                if (loginHistoryList != null && loginHistoryList.size() > 0) {
	                    HistoryAccount historyAccount = null;
	                    // Unlike the first prefill in setUserAccountFromHistory, an out-of-range
	                    // index here falls back to the first entry.
	                    if (lastIndex < 0 || lastIndex >= loginHistoryList.size()) {
	                        historyAccount = loginHistoryList.get(0);
	                    } else {
	                        historyAccount = loginHistoryList.get(lastIndex);
	                    }
	                    if (historyAccount != null) {
	                    	mCurrentSelectedAccount = historyAccount.userInputName;
	                        String showAccount = AccountUtil.hideAccount(mCurrentSelectedAccount);
	                        initAccount(showAccount);
	                        isDropdownAccount = true;                    
	                        if(LoginType.ALIPAY_ACCOUNT.getType().equals(historyAccount.loginType)){
	                            mLoginType = LoginType.ALIPAY_ACCOUNT;
	                        }else{
	                            mLoginType = LoginType.TAOBAO_ACCOUNT;
	                        }
	                        // A nonzero alipayHid marks the entry as the alternate account type,
	                        // which changes the reset-password behaviour in onClick.
	                        alipayAccountInTaoFragment = historyAccount.alipayHid == 0?false:true;
	                    }
	                } else {
	                    // With no entries left, the field is cleared.
	                    mAccountInputView.setText(null);
	                }
                }else{
                	alipayAccountInTaoFragment = false;
                }
            }           
        }
    }

    @Override
    protected String getAccount() {
        // The field shows a masked name, so while a drop-down selection is active the unmasked
        // mCurrentSelectedAccount is returned; otherwise the typed text is used.
        if (isDropdownAccount) {
            return mCurrentSelectedAccount;
        } else {
            return mAccountInputView.getText().toString();
        }
    }

    private void initAccount(String latestLoginAccount) {
        try {
            // The threshold is raised to Integer.MAX_VALUE while the text is set so that
            // AutoCompleteTextView does not filter or open suggestions, then it is restored. Any
            // error is only printed.
            int threshold = mAccountInputView.getThreshold();
            mAccountInputView.setThreshold(Integer.MAX_VALUE);
            mAccountInputView.requestFocus();  
            
            if (!TextUtils.isEmpty(latestLoginAccount)) {
                mAccountInputView.setText(latestLoginAccount);
                mAccountInputView.setSelection(latestLoginAccount.length());
            }
            mAccountInputView.setThreshold(threshold);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void loginAfterRegister() {
        // The after-register login runs only when the provider reports isTaobaoApp; otherwise
        // nothing happens here.
        if (DataProviderFactory.getDataProvider().isTaobaoApp()) {
            super.loginAfterRegister();
        }
    }

    @Override
    public void onClick(View v) {
    	super.onClick(v);
    	int id = v.getId();
    	// A custom fragment from WidgetExtension is preferred over the default one; afterwards
    	// this fragment, found by its tag "aliuser_taobao_login", is hidden if it is visible.
    	if(id == R.id.switchLogin){
            UTHitBuilders.UTControlHitBuilder builder = new UTHitBuilders.UTControlHitBuilder("Page_Login1", "Page_Login1_Button-ChooseAlipayLogin");
            UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
            // 优先使用外部定制fragment
            if(WidgetExtension.widgetExtension != null && WidgetExtension.widgetExtension.getFullyCustomizeAlipayFragment() != null) {
                FragmentHelper.switchAlipayCustom(mFragmentManager);
            } else {
                switchAlipayDefault();
            }

            // 隐藏淘宝登录 fragment
            Fragment fragment = mFragmentManager.findFragmentByTag("aliuser_taobao_login");
            if(fragment != null && fragment.isVisible()) {
                try {
                    mFragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();
                } catch (Exception e) {
                }
            }
        }else if (id == R.id.title_bar_right_button) {
            UTHitBuilders.UTControlHitBuilder builder = new UTHitBuilders.UTControlHitBuilder("Page_Login1", "Page_Login1_Button-Help");
            UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
            // The help page is opened in WebViewActivity, with the account from getAccount
            // appended when it is non-empty.
            String account = getAccount();
            String url = null;
            if(!TextUtils.isEmpty(account)) {
                url = "https://ihelp.taobao.com/pocket/visitorServicePortal.htm?from=n_signin_taobao&bizUserName=" + account;
            }else{
                url = "https://ihelp.taobao.com/pocket/visitorServicePortal.htm?from=n_signin_taobao";
            }
            Intent intent = new Intent(mAttachedActivity, WebViewActivity.class);
            intent.putExtra("UrlKey", url);
            startActivity(intent);
        }else if(id == R.id.loginFindPwd){
            UTHitBuilders.UTControlHitBuilder builder = new UTHitBuilders.UTControlHitBuilder("Page_Login1", "Page_Login1_Button-ResetPwd");
            UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
			// For an entry with a nonzero alipayHid only an alert is shown; otherwise the reset
			// flow starts with the current account.
			if(alipayAccountInTaoFragment){
				//当前是支付宝用户在登录Fragment
				mActivityHelper.alert("",
                        mAttachedActivity.getResources().getString(R.string.alimember_alipay_findpwd),
						mAttachedActivity.getResources().getString(R.string.alimember_alert_agree),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mActivityHelper.dismissAlertDialog();
							}
						}, null, null);
			}else{
			    mLoginBusiness.toForgetPassword(mAttachedActivity, getAccount());
			}
		}else if(id == R.id.user_sso_v2_btn){
		    // sso v2 登陆入口
            if (TextUtils.equals(ssoLoginTV.getText(), getText(R.string.aliuser_sso_v2_taobao_login))) {
                try {
                    SsoLogin.launchTao(mAttachedActivity, getSsoRemoteParam());
                } catch (Exception e) {
                    e.printStackTrace();
                    Intent networkIntent = new Intent("com.ali.user.sdk.login.NETWORK_ERROR");
                    LocalBroadcastManager.getInstance(DataProviderFactory.getApplicationContext()).sendBroadcast(networkIntent);
                }
            } else if (TextUtils.equals(ssoLoginTV.getText(), getText(R.string.aliuser_sso_v2_yunos_login))) {
                try {
                    SsoLogin.launchYunOS(mAttachedActivity, getSsoRemoteParam());
                } catch (Exception e) {
                    e.printStackTrace();
                    Intent networkIntent = new Intent("com.ali.user.sdk.login.NETWORK_ERROR");
                    LocalBroadcastManager.getInstance(DataProviderFactory.getApplicationContext()).sendBroadcast(networkIntent);
                }
            }
        }else if(id == R.id.accountSwithArrow) {
            try {
                mAccountInputView.showDropDown();
                // A threshold of 0 and a null filter make the drop-down show every entry whatever
                // the field holds.
                mAccountInputView.setThreshold(0);
                Filter filter = mLoginHistoryAdapter.getFilter();
                if(filter != null){
                    filter.filter(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(id == R.id.name){
            // Taps on a history row arrive here.
            onItemClick(v);
        }
    }

    /**
     * An existing alternate-login fragment that is hidden is shown again; in every other case a
     * new one is added to R.id.loginContainer under the tag "aliuser_alipay_login".
     */
    private void switchAlipayDefault() {
        //当前已加载支付宝Fragment
        Fragment fragment = mFragmentManager.findFragmentByTag("aliuser_alipay_login");
        if(fragment != null && fragment.isHidden()){
            mFragmentManager
                    .beginTransaction()
                    .show(fragment)
                    .commit();
        }else{
            AlipayUserLoginFragment alipayUserLoginFragment = new AlipayUserLoginFragment();
            try {
                mFragmentManager
                        .beginTransaction()
                        .add(R.id.loginContainer, alipayUserLoginFragment, "aliuser_alipay_login")
                        .commitAllowingStateLoss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Each getter reads the data provider or AppInfo at the moment the SSO library calls it, not
     * when this object is built.
     */
    private ISsoRemoteParam getSsoRemoteParam() {
        return new ISsoRemoteParam() {
            @Override
            public String getTtid() {
                return DataProviderFactory.getDataProvider().getTTID();
            }

            @Override
            public String getImei() {
                return DataProviderFactory.getDataProvider().getImei();
            }

            @Override
            public String getImsi() {
                return DataProviderFactory.getDataProvider().getImsi();
            }

            @Override
            public String getServerTime() {
                // No server time is supplied; the value is always null.
                return null;
            }

            @Override
            public String getDeviceId() {
                return DataProviderFactory.getDataProvider().getDeviceId();
            }

            @Override
            public String getAppKey() {
                return DataProviderFactory.getDataProvider().getAppkey();
            }

            @Override
            public String getApdid() {
                return AppInfo.getInstance().getApdid();
            }

            @Override
            public String getUmidToken() {
                return AppInfo.getInstance().getUmidToken();
            }

            @Override
            public String getAtlas() {
               // Returns the "daily" label only when getEnvType() is 1, and null otherwise.
               if (DataProviderFactory.getDataProvider().getEnvType() == 1) {
                    return "daily";
                }
               return null;
            }
        };
    }
    
    @Override
	public LoginType getLoginType() {
    	// The stored type applies only to a drop-down selection; typed accounts always log in as
    	// TAOBAO_ACCOUNT.
    	if(isDropdownAccount) {    		
    		return mLoginType;
    	}else{
    		return LoginType.TAOBAO_ACCOUNT;
    	}
	}

	@Override
    public void onDestroy() {
        // Detaches the password-visibility listener, so the analytics callback no longer refers to
        // this fragment once it is destroyed.
        if(mPasswordInputBox != null){
            mPasswordInputBox.setPasswordVisibleStateChangeListener(null);
            mPasswordInputBox = null;
        }
        super.onDestroy();
    }
    public void onItemClick(View v) {
        // 填入历史登陆名
        mAccountInputView.setThreshold(1);
        HistoryAccount history = (HistoryAccount) v.getTag();
        String orgName = history.userInputName;
        String showAccount = AccountUtil.hideAccount(orgName);

        if(LoginType.ALIPAY_ACCOUNT.getType().equals(history.loginType)){
            mLoginType = LoginType.ALIPAY_ACCOUNT;
        }else{
            mLoginType = LoginType.TAOBAO_ACCOUNT;
        }
        alipayAccountInTaoFragment = history.alipayHid == 0?false:true;
        // The password hint follows the account type of the chosen entry.
        if(history.alipayHid != 0){
            mPasswordInput.setHint(mAttachedActivity.getResources().getString(R.string.inputAlipayPwdHint));
        } else{
            mPasswordInput.setHint(mAttachedActivity.getResources().getString(R.string.inputPwdHint));
        }

        // The password is cleared only when the selection changes, so picking the same account
        // again keeps what was typed.
        if(TextUtils.isEmpty(mCurrentSelectedAccount) || !mCurrentSelectedAccount.equals(history.userInputName)){
            mCurrentSelectedAccount = history.userInputName;
            mPasswordInput.setText(null);
        }
        // The flag is held false while the masked name is written and set to true afterwards, so
        // it ends true once the selection is in place.
        isDropdownAccount = false;
        if (!TextUtils.isEmpty(showAccount)) {
            mAccountInputView.setText(showAccount);
            mAccountInputView.setSelection(showAccount.length());
        }
        mAccountInputView.requestFocus();
        isDropdownAccount = true;
        // 关闭下拉框
        mAccountInputView.dismissDropDown();
    }

    @Override
    public boolean onLongClick(final View v) {

        // A confirmation dialog guards the delete. The method always returns true, so the long
        // press is consumed and no click follows.
        if (mAttachedActivity != null) {
            alert(mAttachedActivity.getResources().getString(R.string.aliuser_account_remove_title),
                    mAttachedActivity.getResources().getString(R.string.aliuser_account_remove_info),
                    mAttachedActivity.getResources().getString(R.string.aliuser_account_remove_delete), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final HistoryAccount loginHistory = (HistoryAccount) v.getTag();
                            // The analytics hit and the deletion run on a background thread; the
                            // log line below runs immediately on the UI thread.
                            BackgroundExecutor.execute(new Runnable() {

                                @Override
                                public void run() {// background thread
                                    UTHitBuilders.UTControlHitBuilder builder = new UTHitBuilders.UTControlHitBuilder("Page_Login1", "Page_Login1_Button-DeleteUser");
                                    UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
                                    deleteAccount(loginHistory);
                                }
                            });
                            AliUserLog.e("delete", "loginAccountSelectView",null);
                        }

                    }, mAttachedActivity.getResources().getString(R.string.aliuser_account_remove_cancel), null);

        }
        return true;
    }

    protected void deleteAccount(final HistoryAccount loginHistory) {
        // Removes the entry from both the in-memory list and the stored history; the list is
        // reloaded from the store and the UI refreshed only when the in-memory removal found the
        // entry.
        boolean isSuccess = loginHistoryList.remove(loginHistory);
        SecurityGuardManagerWraper.removeHistoryAccount(loginHistory);
        if (isSuccess) {
            loginHistoryList = SecurityGuardManagerWraper.getHistoryAccounts();
            MainThreadExecutor.execute(new Runnable() {

                @Override
                public void run() {// UI thread
                    notifyChange(loginHistory);
                }
            });
        }
    }

    protected void notifyChange(final HistoryAccount loginHistory) {
        // The adapter receives the new list before notifyDataSetChanged. updateRecentList then
        // hides the arrow when the list is empty and may refill the field from the remaining
        // history.
        mLoginHistoryAdapter.afterDeleteHistory(loginHistoryList);
        mLoginHistoryAdapter.notifyDataSetChanged();
        updateRecentList();

    }
}

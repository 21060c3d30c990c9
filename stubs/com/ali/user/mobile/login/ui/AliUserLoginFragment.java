// Stand-in for the login SDK's base login fragment. A subclass inflates the page and finds its
// views; afterViews() then wires them: the login button signs in through LoginBusiness, the
// register link opens the register entry (AliUserRegisterActivity), typing over a remembered
// account drops it, the title bar's back button leaves the screen, and the appearance extensions
// hide the register, find password and help entries the app does not want.
package com.ali.user.mobile.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ali.user.mobile.base.BaseFragment;
import com.ali.user.mobile.base.helper.ActivityHelper;
import com.ali.user.mobile.common.api.AliUserLogin;
import com.ali.user.mobile.common.api.LoginApprearanceExtensions;
import com.ali.user.mobile.login.LoginType;
import com.ali.user.mobile.login.biz.LoginBusiness;
import com.ali.user.mobile.login.data.SecurityGuardManagerWraper;
import com.ali.user.mobile.login.param.LoginParam;
import com.ali.user.mobile.register.ui.AliUserRegisterActivity;
import com.ali.user.mobile.rpc.HistoryAccount;
import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.widget.AUAutoCompleteTextView;
import com.ali.user.mobile.ui.widget.AUCheckCodeGetter;
import com.ali.user.mobile.ui.widget.AUPwdInputBox;
import com.ali.user.mobile.ui.widget.AUTitleBar;
import com.ali.user.mobile.utils.AccountUtil;

public class AliUserLoginFragment extends BaseFragment implements View.OnClickListener {
    protected Activity mAttachedActivity;
    protected FragmentManager mFragmentManager;
    protected ActivityHelper mActivityHelper;
    protected LoginBusiness mLoginBusiness;
    protected LoginParam mLoginParam;

    protected AUTitleBar mTitleBar;
    protected TextView mLoginFindPwd;
    protected TextView mRegistNewTV;
    protected TextView mSwitchUserLogin;
    protected Button mLoginButton;
    protected AUAutoCompleteTextView mAccountCompleteTextView;
    protected AutoCompleteTextView mAccountInputView;
    protected View mArrowDownView;
    protected AUPwdInputBox mPasswordInputBox;
    protected EditText mPasswordInput;
    protected AUCheckCodeGetter mLoginCheckCodeGetter;

    /** The account name the user picked from history (the field shows it masked). */
    protected String mCurrentSelectedAccount;
    /** True while the account field holds a history account rather than typed text. */
    protected boolean isDropdownAccount;
    /** True when the account shown is an Alipay account. */
    protected boolean alipayAccountInTaoFragment;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAttachedActivity = getActivity();
        mFragmentManager = getFragmentManager();
        mActivityHelper = new ActivityHelper(mAttachedActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoginBusiness = new LoginBusiness(mAttachedActivity, this);
    }

    /** The base has no page of its own: a subclass inflates one when this returns null. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    protected void afterViews() {
        mAccountInputView = mAccountCompleteTextView.getInputView();
        mArrowDownView = mAccountCompleteTextView.getDownArrowView();
        mPasswordInput = mPasswordInputBox.getEtContent();

        mAccountInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            /** Once the field no longer shows the remembered account, the account is what it holds. */
            @Override
            public void afterTextChanged(Editable s) {
                if (isDropdownAccount && !TextUtils.equals(s, AccountUtil.hideAccount(mCurrentSelectedAccount))) {
                    isDropdownAccount = false;
                }
            }
        });
        mLoginButton.setOnClickListener(this);
        mLoginFindPwd.setOnClickListener(this);
        mRegistNewTV.setOnClickListener(this);
        mSwitchUserLogin.setOnClickListener(this);
        mTitleBar.setRightButtonListener(this);
        mTitleBar.setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAttachedActivity.onBackPressed();
            }
        });

        LoginApprearanceExtensions extensions = AliUserLogin.mAppreanceExtentions;
        if (extensions != null) {
            if (!extensions.needRegister()) {
                mRegistNewTV.setVisibility(View.GONE);
            }
            if (!extensions.needFindPwd()) {
                mLoginFindPwd.setVisibility(View.GONE);
            }
            mTitleBar.setRightButtonVisiable(extensions.needHelp());
        }

        if (mLoginBusiness.isFromRegist) {
            loginAfterRegister();
        }
    }

    /** Signs in with the account just registered, passed in as the login parameter. */
    protected void loginAfterRegister() {
        if (mLoginParam != null) {
            mLoginBusiness.login(mLoginParam);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.loginButton) {
            LoginParam param = new LoginParam();
            param.loginAccount = getAccount();
            param.loginPassword = mPasswordInput.getText().toString();
            getLoginParams(param, SecurityGuardManagerWraper.matchHistoryAccount(param.loginAccount));
            mLoginBusiness.login(param);
        } else if (v.getId() == R.id.registNewUser) {
            startActivity(new Intent(mAttachedActivity, AliUserRegisterActivity.class));
        }
    }

    /** The account kind comes from the history entry when there is one. */
    protected void getLoginParams(LoginParam param, HistoryAccount history) {
        if (history != null && history.loginType != null) {
            param.loginType = history.loginType;
        } else {
            param.loginType = getLoginType().getType();
        }
    }

    protected String getAccount() {
        return mAccountInputView.getText().toString();
    }

    public LoginType getLoginType() {
        return LoginType.TAOBAO_ACCOUNT;
    }

    public void alert(String title, String msg, String positive, DialogInterface.OnClickListener positiveListener,
                      String negative, DialogInterface.OnClickListener negativeListener) {
        mActivityHelper.alert(title, msg, positive, positiveListener, negative, negativeListener);
    }

    @Override
    public void onDestroy() {
        if (mActivityHelper != null) {
            mActivityHelper.dismissAlertDialog();
        }
        super.onDestroy();
    }
}

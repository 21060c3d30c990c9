/*
 * Fragment subclass that supplies the login screen's layout and view bindings and moves four
 * base-class operations onto other threads. onCreateView uses the base class's view if it returns
 * one, and otherwise inflates alipayuser_login_fragment. onViewCreated then looks up each widget
 * field in that view and calls afterViews, so the fields are set only after the view exists.
 * notifyChange and setRecentList are re-posted through a Handler, while readRecentHistory and
 * deleteAccount run on BackgroundExecutor; instances come from builder().build().
 */
package com.ali.user.mobile.login.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ali.user.mobile.rpc.HistoryAccount;
import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.widget.AUAutoCompleteTextView;
import com.ali.user.mobile.ui.widget.AUCheckCodeGetter;
import com.ali.user.mobile.ui.widget.AUPwdInputBox;
import com.ali.user.mobile.ui.widget.AUTitleBar;
import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class AlipayUserLoginFragment_ extends AlipayUserLoginFragment {

    private View contentView_;
    /**
     * Created with the fragment, so it is bound to the Looper of the constructing thread; work
     * posted to it runs there later, not inside the call.
     */
    private Handler handler_ = new Handler();

    private void init_(Bundle savedInstanceState) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        // init_ is empty, so only the base onCreate has any effect here.
        super.onCreate(savedInstanceState);

    }

    private void afterSetContentView_() {
        // Every lookup goes through the findViewById below, so an id absent from the layout leaves
        // its field null instead of throwing.
        mTitleBar = (AUTitleBar) findViewById(R.id.titlebar);
        mRegistNewTV = (TextView) findViewById(R.id.registNewUser);
        mLoginButton = (Button) findViewById(R.id.loginButton);
        mLoginCheckCodeGetter = (AUCheckCodeGetter) findViewById(R.id.checkCodeGetter);
        mAccountCompleteTextView = (AUAutoCompleteTextView) findViewById(R.id.userAccountInput);
        mSwitchUserLogin = (TextView) findViewById(R.id.switchLogin);
        mViewContainers = findViewById(R.id.viewContainers);
        mPasswordInputBox = (AUPwdInputBox) findViewById(R.id.userPasswordInput);
        mLoginFindPwd = (TextView) findViewById(R.id.loginFindPwd);
        // afterViews runs last, once every field above has been assigned.
        afterViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // A null from the base class means it supplies no view, so the fragment's own layout is
        // inflated without attaching it to container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.alipayuser_login_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView_();
    }

    public View findViewById(int id) {
        // Returns null until onCreateView has stored a view, so bindings must not run before it.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void notifyChange(final HistoryAccount loginHistory) {
        // The base notifyChange runs later on the handler's thread with the same account, so the
        // caller returns before the change is applied.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                AlipayUserLoginFragment_.super.notifyChange(loginHistory);
            }
        });
    }

    @Override
    public void setRecentList() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                AlipayUserLoginFragment_.super.setRecentList();
            }
        });
    }

    @Override
    public void readRecentHistory() {
        // readRecentHistory is handed to BackgroundExecutor instead of handler_, so it does not run
        // through the posting handler.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AlipayUserLoginFragment_.super.readRecentHistory();
            }
        });
    }

    @Override
    public void deleteAccount(final HistoryAccount loginHistory) {
        // Returns at once; the base deletion happens later on the background executor.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AlipayUserLoginFragment_.super.deleteAccount(loginHistory);
            }
        });
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public AlipayUserLoginFragment build() {
            AlipayUserLoginFragment_ fragment_ = new AlipayUserLoginFragment_();
            // Each build makes a new fragment but gives it the same args_ Bundle, so all fragments
            // from one builder share one arguments object.
            fragment_.setArguments(args_);
            return fragment_;
        }
    }
}

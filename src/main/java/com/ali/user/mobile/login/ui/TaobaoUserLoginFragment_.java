/*
 * Fragment subclass that binds the login screen's widgets and sends some base-class work to other
 * threads. onCreateView keeps the base class's view when there is one and otherwise inflates
 * taobaouser_login_fragment. onViewCreated then fills the widget fields from that view and calls
 * afterViews. setRecentList and notifyChange are posted through a Handler, readRecentHistory and
 * deleteAccount run on BackgroundExecutor, and builder().build() creates instances.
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
import com.ali.user.mobile.ui.widget.AUResizeLinearLayout;
import com.ali.user.mobile.ui.widget.AUPwdInputBox;
import com.ali.user.mobile.ui.widget.AUTitleBar;
import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class TaobaoUserLoginFragment_ extends TaobaoUserLoginFragment {

    private View contentView_;
    /**
     * Bound to the Looper of the thread that constructs the fragment; posted calls run there
     * afterwards, not during the call.
     */
    private Handler handler_ = new Handler();

    private void init_(Bundle savedInstanceState) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        // init_ does nothing, so this is just the base onCreate.
        super.onCreate(savedInstanceState);
    }

    private void afterSetContentView_() {
        // Here the container is cast to AUResizeLinearLayout, so a layout whose viewContainers is
        // another type would throw ClassCastException at this line.
        mViewContainers = (AUResizeLinearLayout) findViewById(R.id.viewContainers);
        mLoginButton = (Button) findViewById(R.id.loginButton);
        mLoginFindPwd = (TextView) findViewById(R.id.loginFindPwd);
        mAccountCompleteTextView = (AUAutoCompleteTextView) findViewById(R.id.userAccountInput);
        mSwitchUserLogin = (TextView) findViewById(R.id.switchLogin);
        mPasswordInputBox = (AUPwdInputBox) findViewById(R.id.userPasswordInput);
        mTitleBar = (AUTitleBar) findViewById(R.id.titlebar);
        mRegistNewTV = (TextView) findViewById(R.id.registNewUser);
        mLoginCheckCodeGetter = (AUCheckCodeGetter) findViewById(R.id.checkCodeGetter);
        // afterViews is called only after all nine fields are assigned.
        afterViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // If the base class returns no view, the fragment's own layout is inflated without
        // attaching it to container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.taobaouser_login_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView_();
    }

    public View findViewById(int id) {
        // Null until onCreateView has stored a view, which is why binding waits for onViewCreated.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void setRecentList() {
        // The base setRecentList runs later on the handler's thread, so the list is not updated
        // when this method returns.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                TaobaoUserLoginFragment_.super.setRecentList();
            }
        });
    }

    @Override
    public void notifyChange(final HistoryAccount loginHistory) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                TaobaoUserLoginFragment_.super.notifyChange(loginHistory);
            }
        });
    }

    @Override
    public void readRecentHistory() {
        // readRecentHistory and deleteAccount go through BackgroundExecutor rather than handler_.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                TaobaoUserLoginFragment_.super.readRecentHistory();
            }
        });
    }

    @Override
    public void deleteAccount(final HistoryAccount loginHistory) {
        // The caller returns immediately; the base deletion of the given account runs on the
        // background executor.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                TaobaoUserLoginFragment_.super.deleteAccount(loginHistory);
            }
        });
    }

    public static class FragmentBuilder_ {
        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public TaobaoUserLoginFragment build() {
            TaobaoUserLoginFragment_ fragment_ = new TaobaoUserLoginFragment_();
            // Every fragment built by one builder receives the same args_ Bundle instance.
            fragment_.setArguments(args_);
            return fragment_;
        }
    }
}

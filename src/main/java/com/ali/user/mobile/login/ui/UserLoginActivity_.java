/*
 * Activity subclass that sets user_login_fragment as its content right after the base onCreate,
 * sends every setContentView overload through an empty afterSetContentView_ hook, and adds a
 * back-key path for old SDK levels. IntentBuilder_ builds an Intent aimed at this class and starts
 * it, with or without a request code.
 */
package com.ali.user.mobile.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ali.user.mobile.security.ui.R;
import com.googlecode.androidannotations.api.SdkVersionHelper;

public final class UserLoginActivity_ extends UserLoginActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // setContentView is called after super.onCreate, so the base class's onCreate runs before
        // any content exists.
        setContentView(R.layout.user_login_fragment);
    }

    private void init_(Bundle savedInstanceState) {

    }

    private void afterSetContentView_() {

    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // All three overloads call afterSetContentView_ after the base call, so a hook added there
        // sees the content whichever overload set it.
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // onBackPressed is called only on a key's first press, never on a repeat, and only
                // when the SDK level is below 5. The key still goes on to super afterwards.
                if ((SdkVersionHelper.getSdkInt() < 5) && (event.getRepeatCount() == 0)) {
                    onBackPressed();
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            // The Intent is built once per builder, and get returns that same instance, so changes
            // made to it after get still affect start.
            intent_ = new Intent(context, UserLoginActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public IntentBuilder_ flags(int flags) {
            // setFlags replaces earlier flags instead of combining them, so with chained flags
            // calls only the last value counts.
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                // A non-Activity context cannot receive a result, so in this fallback requestCode
                // is ignored and the activity is only started.
                context_.startActivity(intent_);
            }
        }

    }

}

/*
 * Generated subclass that sets the alipay_account_bind layout, looks up the button and the two
 * input boxes after any setContentView overload, and then calls afterViews. IntentBuilder_ builds
 * or starts an Intent aimed at this class. It adds no threading, because the parent's click
 * handler does its own.
 */
package com.ali.user.mobile.account.bind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.widget.AUInputBox;

public final class AlipayUserBindActivity_ extends AlipayUserBindActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ is empty and runs before super.onCreate; setContentView afterwards triggers the
        // view wiring.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alipay_account_bind);
    }

    private void init_(Bundle savedInstanceState) {
    }

    /**
     * Runs after every setContentView overload, so a second setContentView repeats the lookups and
     * afterViews against the new views.
     */
    private void afterSetContentView_() {
        mConfirmBindBtn = ((Button) findViewById(R.id.bindConfirm));
        mAlipayAccountInput = ((AUInputBox) findViewById(R.id.alipayAccountInput));
        mAlipayPasswordInput = ((AUInputBox) findViewById(R.id.alipayPasswordInput));
        afterViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static AlipayUserBindActivity_.IntentBuilder_ intent(Context context) {
        return new AlipayUserBindActivity_.IntentBuilder_(context);
    }

    /**
     * Wraps an Intent for this activity; flags replaces earlier flags, and get returns the same
     * instance that start uses.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context_, AlipayUserBindActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public AlipayUserBindActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * A context that is not an Activity cannot receive a result, so it falls back to
         * startActivity and requestCode is ignored.
         */
        public void startForResult(int requestCode) {
            if ((context_ instanceof Activity)) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }
    }
}

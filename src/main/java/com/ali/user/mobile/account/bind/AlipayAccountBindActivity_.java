/*
 * Generated subclass that sets the alipay_account_bind layout, looks up the view fields after any
 * setContentView, and then calls afterViews. It moves bindAccountInBackground onto
 * BackgroundExecutor and posts afterBindAccount through handler_. Together these let the parent's
 * blocking call run off the main thread while its result handling, which calls setResult and
 * finish, runs on it. IntentBuilder_ builds or starts an Intent aimed at this class.
 */
package com.ali.user.mobile.account.bind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.widget.AUInputBox;
import com.alipay.aliusergw.biz.shared.processer.bind.AccountBindRes;
import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class AlipayAccountBindActivity_ extends AlipayAccountBindActivity {

    /**
     * Activities are constructed on the main thread, so this Handler posts to the main looper.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs before super.onCreate and is empty here.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alipay_account_bind);
    }

    private void init_(Bundle savedInstanceState) {
    }

    /**
     * Runs after every setContentView overload, so each extra setContentView call repeats the
     * lookups and afterViews, adding another checker and click listener setup.
     */
    private void afterSetContentView_() {
        mUserPasswordInput = ((AUInputBox) findViewById(R.id.alipayPasswordInput));
        mConfirmBindBtn = ((Button) findViewById(R.id.bindConfirm));
        mUserAccountInput = ((AUInputBox) findViewById(R.id.alipayAccountInput));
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

    public static AlipayAccountBindActivity_.IntentBuilder_ intent(Context context) {
        return new AlipayAccountBindActivity_.IntentBuilder_(context);
    }

    @Override
    public void afterBindAccount(final AccountBindRes bindRes) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                AlipayAccountBindActivity_.super.afterBindAccount(bindRes);
            }
        });
    }

    @Override
    public void bindAccountInBackground() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AlipayAccountBindActivity_.super.bindAccountInBackground();
            }
        });
    }

    /**
     * Wraps an Intent for this activity; flags replaces any earlier flags rather than adding to
     * them.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context_, AlipayAccountBindActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public AlipayAccountBindActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * A context that is not an Activity cannot receive a result, so it falls back to a plain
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

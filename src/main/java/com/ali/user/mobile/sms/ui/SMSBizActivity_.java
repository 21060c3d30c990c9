/*
 * Subclass of SMSBizActivity that binds its three views whenever a layout is set, and reroutes
 * four superclass methods. verifySms and sendSmsInBackground wrap their superclass versions in a
 * Runnable for a_2.a. afterVerifySms and afterSendSms post theirs to a Handler created with the
 * activity. IntentBuilder_ builds and launches the Intent that targets this class.
 */
package com.ali.user.mobile.sms.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.widget.AUCheckCodeHorizontalView;
import com.ali.user.mobile.ui.widget.SendResultCallback;
import com.alipay.aliusergw.biz.shared.processer.sms.SmsGwRes;
import com.googlecode.androidannotations.api.a_2;

public final class SMSBizActivity_ extends SMSBizActivity {

    /**
     * Created during construction with no Looper argument, so it posts to the looper of the thread
     * that builds the activity.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs before super.onCreate, so anything it prepared would exist before the layout
        // is set; at present it is empty.
        init_(savedInstanceState);
        // The superclass sets the layout and runs afterViews once.
        super.onCreate(savedInstanceState);
    }

	private void init_(Bundle savedInstanceState) {
	}

    /**
     * Fields are bound only after a layout is set.
     */
    private void afterSetContentView_() {
        // findViewById returns null when the current layout lacks the id, which leaves the field
        // null.
        mSmsMobileTip = ((TextView) findViewById(R.id.smsForMobile));
        mCheckCodeView = ((AUCheckCodeHorizontalView) findViewById(R.id.checkCodeSend));
        mNextStep = ((Button) findViewById(R.id.nextStep));
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every setContentView overload rebinds the views.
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    public void afterVerifySms(final SmsGwRes smsGwRes) {
        // Posting puts the superclass call at the back of the handler's queue, so it never runs
        // inline, even when called on that thread.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                // SMSBizActivity_.super reaches the superclass method from inside the anonymous
                // class; a plain call would hit this override and post again without end.
                SMSBizActivity_.super.afterVerifySms(smsGwRes);
            }
        });
    }

    @Override
    public void afterSendSms(final SmsGwRes smsGwRes, final SendResultCallback resultCallback) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                SMSBizActivity_.super.afterSendSms(smsGwRes, resultCallback);
            }
        });
    }

    @Override
    public void verifySms(final String code) {
        // The superclass work is wrapped in a Runnable and handed to a_2.a, which decides when and
        // where it runs.
        a_2.a(new Runnable() {
            @Override
            public void run() {
                SMSBizActivity_.super.verifySms(code);
            }
        });
    }

    @Override
    public void sendSmsInBackground(final String type, final SendResultCallback resultCallback) {
        a_2.a(new Runnable() {
            @Override
            public void run() {
                SMSBizActivity_.super.sendSmsInBackground(type, resultCallback);
            }
        });
    }

    public static class IntentBuilder_ {
        private Context context_;
        /**
         * flags changes this same Intent, so get returns exactly what start would launch.
         */
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context_, SMSBizActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public IntentBuilder_ flags(int flags) {
            // setFlags replaces any flags set earlier instead of adding to them.
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // Only an Activity can receive a result; any other Context starts the activity plainly
            // and requestCode is ignored.
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

    }

}

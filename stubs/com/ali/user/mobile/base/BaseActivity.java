// Stand-in for the login SDK's base screen: a progress dialog, toasts, alerts and the soft
// keyboard for its subclasses. isLoginObserver marks a screen of the login flow.
package com.ali.user.mobile.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.ali.user.mobile.base.helper.ActivityHelper;
import com.ali.user.mobile.utils.MainThreadExecutor;

public class BaseActivity extends Activity {
    /** Set by a screen of the login flow before onCreate. */
    protected boolean isLoginObserver;

    private ProgressDialog mProgressDialog;
    private ActivityHelper mActivityHelper;

    private ActivityHelper helper() {
        if (mActivityHelper == null) {
            mActivityHelper = new ActivityHelper(this);
        }
        return mActivityHelper;
    }

    /** Shows the progress dialog; callable from any thread. */
    public void showProgress(final String message) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(BaseActivity.this);
                    mProgressDialog.setCancelable(false);
                }
                mProgressDialog.setMessage(message);
                mProgressDialog.show();
            }
        });
    }

    /** Hides the progress dialog; callable from any thread. */
    public void dismissProgressDialog() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    public void dismissProgress() {
        dismissProgressDialog();
    }

    public void toast(final String text, final int duration) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void alert(String title, String msg, String positive, DialogInterface.OnClickListener positiveListener,
                      String negative, DialogInterface.OnClickListener negativeListener) {
        helper().alert(title, msg, positive, positiveListener, negative, negativeListener);
    }

    public void showInputMethodPannel(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    protected void onDestroy() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        helper().dismissAlertDialog();
        super.onDestroy();
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MainThreadExecutor.execute(runnable);
        }
    }
}

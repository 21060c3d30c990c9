// Stand-in for the login SDK's password input: a password field with a show/hide switch that
// tells a listener when the password is shown. The XML android:hint goes to the field.
package com.ali.user.mobile.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AUPwdInputBox extends LinearLayout {
    private static final int[] ATTRS = {android.R.attr.hint};

    public interface PasswordVisibleStateChangeListener {
        void onPasswordVisible(boolean isVisible);
    }

    private EditText mEtContent;
    private TextView mSwitch;
    private boolean mPasswordVisible;
    private PasswordVisibleStateChangeListener mListener;

    public AUPwdInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mEtContent = new EditText(context);
        mEtContent.setSingleLine(true);
        mEtContent.setBackgroundDrawable(null);
        mEtContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        TypedArray ta = context.obtainStyledAttributes(attrs, ATTRS);
        mEtContent.setHint(ta.getText(0));
        ta.recycle();
        addView(mEtContent, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mSwitch = new TextView(context);
        mSwitch.setText("显示");
        mSwitch.setGravity(Gravity.CENTER);
        mSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordVisible(!mPasswordVisible);
            }
        });
        addView(mSwitch, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private void setPasswordVisible(boolean visible) {
        mPasswordVisible = visible;
        int selection = mEtContent.getSelectionEnd();
        mEtContent.setInputType(InputType.TYPE_CLASS_TEXT
                | (visible ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        if (selection >= 0) {
            mEtContent.setSelection(selection);
        }
        mSwitch.setText(visible ? "隐藏" : "显示");
        if (mListener != null) {
            mListener.onPasswordVisible(visible);
        }
    }

    public EditText getEtContent() {
        return mEtContent;
    }

    public void setPasswordVisibleStateChangeListener(PasswordVisibleStateChangeListener listener) {
        mListener = listener;
    }
}

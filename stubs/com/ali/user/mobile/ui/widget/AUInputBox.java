// Stand-in for the login SDK's input box: an EditText in a row. The XML android:hint and
// android:inputType go to the EditText.
package com.ali.user.mobile.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

public class AUInputBox extends LinearLayout {
    private static final int[] ATTRS = {android.R.attr.hint, android.R.attr.inputType};

    private EditText mEtContent;

    public AUInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mEtContent = new EditText(context);
        mEtContent.setSingleLine(true);
        mEtContent.setBackgroundDrawable(null);
        TypedArray ta = context.obtainStyledAttributes(attrs, ATTRS);
        mEtContent.setHint(ta.getText(0));
        mEtContent.setInputType(ta.getInt(1, InputType.TYPE_CLASS_TEXT));
        ta.recycle();
        addView(mEtContent, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public EditText getEtContent() {
        return mEtContent;
    }

    public String getInputedText() {
        return mEtContent.getText().toString();
    }

    public void addTextChangedListener(TextWatcher watcher) {
        mEtContent.addTextChangedListener(watcher);
    }
}

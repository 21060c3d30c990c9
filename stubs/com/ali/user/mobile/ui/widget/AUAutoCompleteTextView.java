// Stand-in for the login SDK's account input: an AutoCompleteTextView for the account name with a
// down-arrow that opens the list of accounts signed in before. The XML android:hint goes to the
// input.
package com.ali.user.mobile.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ali.user.mobile.security.ui.R;

public class AUAutoCompleteTextView extends LinearLayout {
    private static final int[] ATTRS = {android.R.attr.hint};

    private AutoCompleteTextView mInputView;
    private TextView mDownArrowView;

    public AUAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mInputView = new AutoCompleteTextView(context);
        mInputView.setSingleLine(true);
        mInputView.setInputType(InputType.TYPE_CLASS_TEXT);
        mInputView.setBackgroundDrawable(null);
        TypedArray ta = context.obtainStyledAttributes(attrs, ATTRS);
        mInputView.setHint(ta.getText(0));
        ta.recycle();
        addView(mInputView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mDownArrowView = new TextView(context);
        mDownArrowView.setId(R.id.accountSwithArrow);
        mDownArrowView.setText("\u25BC");
        mDownArrowView.setGravity(Gravity.CENTER);
        mDownArrowView.setVisibility(GONE);
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        addView(mDownArrowView, new LayoutParams(size, size));
    }

    public AutoCompleteTextView getInputView() {
        return mInputView;
    }

    public TextView getDownArrowView() {
        return mDownArrowView;
    }
}

// Stand-in for the login SDK's layout that reports the soft keyboard: when its height shrinks it
// reports state 1 (keyboard shown) with the height lost; when it grows back, state 0.
package com.ali.user.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AUResizeLinearLayout extends LinearLayout {

    public interface KeyBordStateListener {
        void onStateChange(int state, int keyBoardHeight);
    }

    private KeyBordStateListener mListener;

    public AUResizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyBordStateListener(KeyBordStateListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mListener == null || oldh == 0 || h == oldh) {
            return;
        }
        if (h < oldh) {
            mListener.onStateChange(1, oldh - h);
        } else {
            mListener.onStateChange(0, 0);
        }
    }
}

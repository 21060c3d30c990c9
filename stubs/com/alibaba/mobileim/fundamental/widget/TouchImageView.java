// Stand-in for the IM SDK's zoomable image view: a tap is a single touch, a long press a long
// touch; it never zooms.
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
    private OnImageTouchListener listener;

    public interface OnImageTouchListener {
        void onSingleTouch();

        void onLongTouch();

        void onScaleBegin();

        void onDoubleTap();
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSingleTouch();
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onLongTouch();
                }
                return true;
            }
        });
    }

    public void setOnImageTouchListener(OnImageTouchListener listener) {
        this.listener = listener;
    }

    public boolean isZOOMMode() {
        return false;
    }

    /** Back to the unzoomed scale. */
    public void ScaleImage() {
    }
}

package com.tmall.mmaster.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tmall.mmaster.util.LogUtils;

/**
 * A TextView that draws its text with the app's icon font, so icon-font code points show as icons.
 */
public class TMIconFontTextView extends TextView {

    public TMIconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(LogUtils.loadIconFont(context));
    }
}

// Stand-in for the login SDK's check-code row, shown when the sign-in server asks for a check
// code. The sign-in service stand-in never asks for one, so the row stays as the layout puts it.
package com.ali.user.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AUCheckCodeGetter extends LinearLayout {

    public AUCheckCodeGetter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

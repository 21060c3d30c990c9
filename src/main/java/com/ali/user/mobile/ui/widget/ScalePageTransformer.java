/*
 * Fades and shrinks ViewPager pages by their distance from the centre: the centred page is opaque
 * at full size, and pages one position or more away sit at half opacity and 80% scale.
 */
package com.ali.user.mobile.ui.widget;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public class ScalePageTransformer implements ViewPager.PageTransformer{

	public static final String TAG = "Login.ScalePageTransformer";
	public static final float MAX_SCALE = 1.0f;

    public static final float MIN_SCALE = 0.8f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1) { // [-Infinity,-1)
            page.setAlpha(0.5f);
        } else if (position <= 0) {
            // Alpha is 1 minus the distance, floored at 0.5, so position -0.3 gives 0.7 and -0.7
            // gives 0.5.
            float alpha = 1+position;
            page.setAlpha(alpha < 0.5f ? 0.5f:alpha);
        } else if (position <= 1) {
            float alpha = 1-position;
            page.setAlpha(alpha < 0.5f ? 0.5f:alpha);
        } else {//(1,+Infinity]
            page.setAlpha(0.5f);
        }

        if (position < -1.0F) // [-Infinity,-1)
            position = -1.0F;
        else if (position > 1.0F)//(1,+Infinity]
            position = 1.0F;

        // After clamping, scale is 1 minus the distance; position 0.25 gives 0.75 and a size of
        // 0.8 + 0.75 * 0.2 = 0.95.
        float scale = position < 0 ? 1f + position: 1f - position;
        float spaceScale=MIN_SCALE + scale * (MAX_SCALE - MIN_SCALE);
        page.setScaleX(spaceScale);
        page.setScaleY(spaceScale);

        if (Build.VERSION.SDK_INT < 19) {
            // API 19 以下需要让父布局重新布局
            page.getParent().requestLayout();
        }
    }
}

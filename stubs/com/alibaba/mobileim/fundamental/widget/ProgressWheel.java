// Stand-in for the IM SDK's progress wheel: keeps its settings and progress (0 to 360 degrees)
// and draws nothing itself.
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ProgressWheel extends View {
    private int barColor;
    private int barLength;
    private int barWidth;
    private int circleColor;
    private int rimColor;
    private int rimWidth;
    private int spinSpeed;
    private String text;
    private int textColor;
    private int progress;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
    }

    public void setBarLength(int barLength) {
        this.barLength = barLength;
    }

    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public void setRimColor(int rimColor) {
        this.rimColor = rimColor;
    }

    public void setRimWidth(int rimWidth) {
        this.rimWidth = rimWidth;
    }

    public void setSpinSpeed(int spinSpeed) {
        this.spinSpeed = spinSpeed;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}

package com.tmall.mmaster.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scanner's overlay: a square frame in the middle of the view with the area around it
 * dimmed and its corners marked. The frame's size is public so the scanner can crop the preview
 * to it.
 */
public class MsfViewFinder extends View {

    private static final int MASK_COLOR = 0x60000000;

    public int frameWidth;
    public int frameHeight;

    private final Paint paint = new Paint();
    private final int cornerLength;
    private final int cornerWidth;

    public MsfViewFinder(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        cornerLength = (int) (20 * density);
        cornerWidth = (int) (4 * density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The frame is a square five sixths as wide as the shorter side of the view.
        frameWidth = Math.min(w, h) * 5 / 6;
        frameHeight = frameWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int left = (width - frameWidth) / 2;
        int top = (height - frameHeight) / 2;
        int right = left + frameWidth;
        int bottom = top + frameHeight;

        paint.setColor(MASK_COLOR);
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, top, left, bottom, paint);
        canvas.drawRect(right, top, width, bottom, paint);
        canvas.drawRect(0, bottom, width, height, paint);

        paint.setColor(Color.WHITE);
        canvas.drawRect(left, top, left + cornerLength, top + cornerWidth, paint);
        canvas.drawRect(left, top, left + cornerWidth, top + cornerLength, paint);
        canvas.drawRect(right - cornerLength, top, right, top + cornerWidth, paint);
        canvas.drawRect(right - cornerWidth, top, right, top + cornerLength, paint);
        canvas.drawRect(left, bottom - cornerWidth, left + cornerLength, bottom, paint);
        canvas.drawRect(left, bottom - cornerLength, left + cornerWidth, bottom, paint);
        canvas.drawRect(right - cornerLength, bottom - cornerWidth, right, bottom, paint);
        canvas.drawRect(right - cornerWidth, bottom - cornerLength, right, bottom, paint);
    }
}

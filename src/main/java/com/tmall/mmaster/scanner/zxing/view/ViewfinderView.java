package com.tmall.mmaster.scanner.zxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.tmall.mmaster.R;
import com.tmall.mmaster.scanner.zxing.camera.CameraManager;

import java.util.Collection;
import java.util.HashSet;

public final class ViewfinderView extends View {

	/**
	 * Static, so every constructor call overwrites it for all instances; it scales the corner
	 * length and the text size and offset.
	 */
	private static float density = 0;// 设备密度

	// 刷新界面的时间
	private static final long ANIMATION_DELAY = 10L;

	private Paint paint;
	/**
	 * Set to frame.top on the first draw that has a frame, then advanced 5 pixels per animated
	 * frame.
	 */
	private int scanLineY = 0;// 中间滑动线的最顶端位置
	/**
	 * 20 dp converted to pixels in the constructor, e.g. density 2.0 gives 40 pixels.
	 */
	private int cornerLength = 0;
	private Bitmap resultBitmap;
	private final int maskColor;
	private final int resultColor;
	private final int resultPointColor;
	/**
	 * Latches true on the first draw with a non-null frame, so the scan line start is set only
	 * once.
	 */
	boolean hasFramingRect;
	private int frameBottom;
	/**
	 * Points gathered since the last draw; onDraw swaps in a new empty set each time it paints a
	 * non-empty batch.
	 */
	private Collection<ResultPoint> possibleResultPoints;
	/**
	 * The batch painted on the previous frame, redrawn smaller and half transparent, or null when
	 * that frame had no points.
	 */
	private Collection<ResultPoint> lastResultPoints;

	// 这构造方法用于在布局文件中声明view
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		// 将dp单位转化为像素
		cornerLength = (int) (20 * density);
		paint = new Paint();
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		resultColor = resources.getColor(R.color.result_view);
		resultPointColor = resources.getColor(R.color.possible_result_points);

		possibleResultPoints = new HashSet<ResultPoint>(5);
	}

	// 用于在代码中重新绘制view
	@Override
	public void onDraw(Canvas canvas) {
		// When there is no framing rectangle nothing is drawn and no delayed redraw is posted, so
		// the animation waits for another invalidate.
		Rect frame = CameraManager.get().getFramingRect();
		if (null != frame) {
			if (!hasFramingRect) {
				hasFramingRect = true;
				scanLineY = frame.top;
				frameBottom = frame.bottom;
			}

			int width = canvas.getWidth();
			int height = canvas.getHeight();

			// Draw the exterior (i.e. outside the framing rect) darkened
			paint.setColor(resultBitmap != null ? resultColor : maskColor);
			canvas.drawRect(0, 0, width, frame.top, paint);
			// The +1 on bottom and right treats the frame edges as inclusive, so the mask starts
			// one pixel past them.
			canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
			canvas.drawRect(frame.right + 1, frame.top, width,
					frame.bottom + 1, paint);
			canvas.drawRect(0, frame.bottom + 1, width, height, paint);

			if (resultBitmap != null) {
				// Draw the opaque result bitmap over the scanning rectangle
				paint.setAlpha(255);
				// This branch posts no delayed invalidate, so the sweep stops until
				// clearResultBitmap triggers a redraw.
				canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
			} else {
				paint.setColor(Color.GREEN);
				// 左上角
				canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + 10, paint);
				// Each corner is two bars: a horizontal one cornerLength long and a vertical one,
				// each 10 pixels thick (not scaled by density).
				canvas.drawRect(frame.left, frame.top, frame.left + 10, frame.top + cornerLength , paint);
				// 右上角
				canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + 10, paint);
				canvas.drawRect(frame.right - 10, frame.top, frame.right, frame.top + cornerLength, paint);
				// 左下角
				canvas.drawRect(frame.left, frame.bottom -10, frame.left + cornerLength, frame.bottom, paint);
				canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + 10, frame.bottom, paint);
				// 右下角
				canvas.drawRect(frame.right - cornerLength, frame.bottom - 10, frame.right, frame.bottom, paint);
				canvas.drawRect(frame.right - 10, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

				// 滑动扫描线，这里滑动扫描线值滑动中间最长的那条扫描线
				scanLineY += 5;
				// Wrap-around example: with top 100 and bottom 400 the line goes 105, 110, … and
				// resets to 100 when it reaches 400. It is drawn 6 pixels tall and inset 5 pixels
				// from each side.
				if (scanLineY >= frame.bottom) {
					scanLineY = frame.top;
				}
				// 中间滑动线
				canvas.drawRect(frame.left + 5, scanLineY - 3, frame.right- 5, scanLineY + 3, paint);

				// 画扫描框下面的字
				paint.setColor(Color.WHITE);
				paint.setTextSize(16 * density);
				// Set after setColor, because setColor also replaces the alpha; the hint is drawn
				// white at about a quarter opacity.
				paint.setAlpha(0x40);
				paint.setTypeface(Typeface.create("System", Typeface.BOLD));
				// The text baseline sits 30 dp below the frame bottom, starting at the frame's
				// left edge.
				canvas.drawText(getResources().getString(R.string.scan_text), frame.left, (float) (frame.bottom + (30 * density)), paint);

				// Point lifetime trace: a point added before frame N is drawn at radius 6 in N and
				// moves to lastResultPoints. In N+1, if no new points came, it is drawn at radius
				// 3 and lastResultPoints becomes null. By N+2 it is gone.
				Collection<ResultPoint> currentPossible = possibleResultPoints;
				Collection<ResultPoint> currentLast = lastResultPoints;
				if (currentPossible.isEmpty()) {
					lastResultPoints = null;
				} else {
					possibleResultPoints = new HashSet<ResultPoint>(5);
					lastResultPoints = currentPossible;
					paint.setAlpha(255);
					paint.setColor(resultPointColor);
					for (ResultPoint point : currentPossible) {
						// Point coordinates are offset by the frame's top-left corner, so they are
						// treated as relative to the frame.
						canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6.0F, paint);
					}
				}

				if (currentLast != null) {
					paint.setAlpha(127);
					paint.setColor(resultPointColor);
					for (ResultPoint point : currentLast) {
						canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 3.0F, paint);
					}
				}

				// Request another update at the animation interval, but only
				// repaint the framing rect, not the entire viewfinder mask.
				// 只刷新扫描框的内容，其他地方不刷新

				postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
			}
		}
	}

	/**
	 * Invalidating the whole view lets the next onDraw take the animated branch again, which
	 * restarts the delayed redraws.
	 */
	public void clearResultBitmap() {
		resultBitmap = null;
		invalidate();
	}

	/**
	 * Points wait here until the next onDraw; being a HashSet, points that are equal to each other
	 * are kept once.
	 */
	public void addPossibleResultPoint(ResultPoint point) {
		possibleResultPoints.add(point);
	}

}

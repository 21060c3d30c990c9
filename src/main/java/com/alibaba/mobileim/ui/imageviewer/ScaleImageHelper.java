/*
 * Makes an ImageView pannable and zoomable by driving its image matrix from touch events: one
 * finger drags, two fingers pinch-zoom about their midpoint, and a quick double tap toggles
 * between the fit scale and 3x. A press released without moving may trigger a delayed cancel
 * callback. initialize must run after construction; before that, touches still change the matrices
 * but nothing is applied to the view. Pinch results are clamped between minScale and 3x, and each
 * applied change is recentered. Devices without multitouch get zoom buttons instead.
 */
package com.alibaba.mobileim.ui.imageviewer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ZoomControls;

public class ScaleImageHelper implements View.OnTouchListener{
	private Context context;
	private ImageView imageView;
	private ZoomControls zoomControls;
	private int imageWidth, imageHeight;
	private int screenWidth, screenHeight;
	/**
	 * Updated only by toggleZoom and the zoom buttons; pinch zoom changes the matrix without
	 * touching this value.
	 */
	private float currentScale = 1f;
	private float fitScale = 1f;
	private float minScale = 0.3f;
	private Matrix imageMatrix = new Matrix();
	/**
	 * Snapshot taken at gesture start; each move rebuilds from it, so the deltas do not compound.
	 */
	private Matrix savedMatrix = new Matrix();
	private PointF downPoint = new PointF();
	private PointF midPoint = new PointF();
	private float oldDistance;
	/**
	 * Also read by the delayed runnable posted on ACTION_UP.
	 */
	private volatile int touchMode = 0;
	private volatile boolean longPressPending;
	private CancelModeTouchListener cancelListener;
	private long downTime;
	/**
	 * Counts presses; reset after the second press and during a pinch.
	 */
	private int tapCount;
	private Handler handler = new Handler();
	private boolean initialized;

	public ScaleImageHelper(Context ctx, ImageView view, ZoomControls controls,
							int oriWidth, int oriHeight, int screenWidth, int screenHeight) {
		context = ctx;
		imageView = view;
		zoomControls = controls;
		this.imageWidth = oriWidth;
		this.imageHeight = oriHeight;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		imageView.setOnTouchListener(this);
	}

	/**
	 * A fresh matrix discards any changes made by gestures before initialization.
	 */
	public void initialize() {
		initialized = true;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageMatrix = new Matrix();
		fitToScreen();
		recenterImage();
		imageView.setImageMatrix(imageMatrix);
		if(!context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)){
			setupZoomControls();
		}
	}

	/**
	 * fitScale is screenWidth/imageWidth capped at 1, and minScale is half of it: for a screen
	 * 1080 wide and an image 2160 wide, minScale is 0.25 and fitScale is 0.5; an image width of 0
	 * gives infinity, which is capped to 1.
	 */
	private void fitToScreen() {
		minScale = (float)screenWidth / imageWidth / 2;
		if (minScale > 1) {
			minScale = 1f;
		}
		fitScale = minScale * 2;
		if(fitScale > 1){
			fitScale = 1f;
		}
		imageMatrix.setScale(fitScale, fitScale);
	}

	/**
	 * Goes to 3x when the matrix scale equals fitScale, otherwise back to fit; the shift of -1.5
	 * times the image size (e.g. -600 for a width of 400) is then adjusted by updateImage's
	 * recentering.
	 */
	private void toggleZoom() {
		float[] values = new float[9];
		imageMatrix.getValues(values);
		if(Math.abs(values[0] - fitScale)<0.0000001){
			imageMatrix.setScale(3.0f, 3.0f);
			currentScale = 3.0f;
			imageMatrix.postTranslate(-3*imageWidth/2, -3*imageHeight/2);
		}else{
			currentScale = fitScale;
			imageMatrix.setScale(currentScale, currentScale);
		}
	}

	private void setupZoomControls(){
		// Listeners are attached only while the controls are hidden, so calling this again does
		// not add them twice.
		if (!zoomControls.isShown()) {
			zoomControls.show();
			zoomControls.setOnZoomInClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The check happens before multiplying, so a press at exactly 3.0 still
					// reaches 3.75.
					if(currentScale <= 3.0f){
						currentScale *= 1.25f;
						imageMatrix.postScale(1.25f, 1.25f);
						// Keeps savedMatrix in step so a following drag starts from the zoomed
						// matrix.
						savedMatrix.set(imageMatrix);
						recenterImage();
						imageView.setImageMatrix(imageMatrix);
					}
				}
			});
			zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(currentScale >= minScale){
						currentScale *= 0.8f;
						imageMatrix.postScale(0.8f, 0.8f);
						savedMatrix.set(imageMatrix);
						recenterImage();
						imageView.setImageMatrix(imageMatrix);
					}
				}
			});
		}
	}

	private float getFingerSpacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private void recenterImage(){
		centerImage(true, true);
	}
	/**
	 * Maps the image bounds through the matrix, centers an axis that is smaller than the screen,
	 * and otherwise removes a gap at one edge; e.g. a height of 1000 on a 1920-high screen with
	 * top 100 gives deltaY 360.
	 */
	private void centerImage(boolean horizontal, boolean vertical){
		float deltaX = 0, deltaY = 0;
		Matrix m = new Matrix();
		m.set(imageMatrix);
		RectF rect = new RectF(0,0,imageWidth,imageHeight);
		m.mapRect(rect);
		float height = rect.height();
		float width = rect.width();
		if (vertical){
			if (height < screenHeight) {
				deltaY = ((screenHeight - height)/2 - rect.top);
			} else if (rect.top > 0) {
				deltaY = (-rect.top);
			} else if (rect.bottom < screenHeight) {
				deltaY = (imageView.getHeight() - rect.bottom);
			}
		}
		if (horizontal) {
			if (width < screenWidth) {
				deltaX = ((screenWidth - width) / 2 - rect.left);
			} else if (rect.left > 0) {
				deltaX = (-rect.left);
			} else if (rect.right < screenWidth) {
				deltaX = (screenWidth - rect.right);
			}
		}
		imageMatrix.postTranslate(deltaX, deltaY);
	}

	private void computeMidPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Only a pinch is clamped; below minScale, setScale also drops the translation, which
	 * recenterImage then restores; a scale of 4.5 is multiplied by 3/4.5 to reach 3.
	 */
	private void clampScale() {
		if(touchMode == TOUCH_MODE_ZOOM) {
			float[] values = new float[9];
			imageMatrix.getValues(values);
			if (values[Matrix.MSCALE_X] < minScale) {
				imageMatrix.setScale(minScale, minScale);
			}
			if (values[Matrix.MSCALE_X] > 3.0f){
				float s = 3.0f / values[Matrix.MSCALE_X];
				imageMatrix.postScale(s, s);
			}
		}
		recenterImage();
	}

	private static final int TOUCH_MODE_NONE = 0;
	private static final int TOUCH_MODE_MOVE = 1;
	private static final int TOUCH_MODE_ZOOM = 2;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The mask strips the pointer index, so secondary-finger events match the POINTER cases.
		switch(event.getAction() & MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_DOWN:
			tapCount++;
			if (tapCount == 1) {
				downTime = System.currentTimeMillis();
				savedMatrix.set(imageMatrix);
				downPoint.set(event.getX(), event.getY());
				touchMode = TOUCH_MODE_MOVE;
				longPressPending = true;
			} else if (tapCount == 2) {
				// a quick second tap near the first one toggles the zoom level
				if (System.currentTimeMillis() - downTime < 1000
						&& Math.abs(event.getX() - downPoint.x) < 50
						&& Math.abs(event.getY() - downPoint.y) < 50) {
					toggleZoom();
					touchMode = TOUCH_MODE_NONE;
					updateImage();
				} else {
					// A slow or distant second press starts a new drag instead, and tapCount is
					// reset so the next press counts as the first.
					savedMatrix.set(imageMatrix);
					downPoint.set(event.getX(), event.getY());
					touchMode = TOUCH_MODE_MOVE;
				}
				longPressPending = false;
				tapCount = 0;
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Spacing above 10 px is required so the ratio in ACTION_MOVE never divides by a tiny
			// distance.
			oldDistance = getFingerSpacing(event);
			if(oldDistance > 10f){
				savedMatrix.set(imageMatrix);
				computeMidPoint(midPoint, event);
				touchMode = TOUCH_MODE_ZOOM;
			}
			longPressPending = false;
			break;
		case MotionEvent.ACTION_UP:
			if(longPressPending) {
				// The callback fires after 800 ms only if no gesture is active and nothing cleared
				// the flag; a second tap or a move of more than 50 px clears it.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (touchMode == TOUCH_MODE_NONE
								&& longPressPending
								&& cancelListener != null) {
							cancelListener.modeInCancel();
						}
					}
				}, 800);
			}
			touchMode = TOUCH_MODE_NONE;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting either finger ends the pinch; the remaining finger does not drag until a new
			// press.
			touchMode = TOUCH_MODE_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == TOUCH_MODE_MOVE) {
				imageMatrix.set(savedMatrix);
				imageMatrix.postTranslate(event.getX() - downPoint.x, event.getY()
						- downPoint.y);
			} else if (touchMode == TOUCH_MODE_ZOOM) {
				float newDistance = getFingerSpacing(event);
				if (newDistance > 10f) {
					imageMatrix.set(savedMatrix);
					// The scale is relative to the spacing at the start of the pinch: 200 px
					// growing to 300 px gives 1.5.
					float scale = (newDistance / oldDistance);
					imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
				}
				// A pinch is never counted toward a double tap.
				tapCount = 0;
			}
			if((Math.abs(event.getX() - downPoint.x) > 50 || Math.abs(event.getY() - downPoint.y) > 50)) {
				longPressPending = false;
			}
			updateImage();
			break;
		}
		return true;
	}

	private void updateImage(){
		// Nothing is applied to the view until initialize has run.
		if(initialized) {
			clampScale();
			imageView.setImageMatrix(imageMatrix);
		}
	}

	public interface CancelModeTouchListener{
		void modeInCancel();
	}
}

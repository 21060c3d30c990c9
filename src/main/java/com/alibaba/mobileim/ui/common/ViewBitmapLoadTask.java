/*
 * Shows the loaded bitmap in a target view when the background load finishes: an ImageView gets it
 * as its image, and any other view gets it as its background. Views without a result are left
 * untouched.
 */
package com.alibaba.mobileim.ui.common;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.BitmapUtil;

public class ViewBitmapLoadTask extends BitmapLoadTask {

	private View targetView;
	private boolean displayRaw = true;

	public ViewBitmapLoadTask(BitmapCache cache, View targetView, String id) {
		super(cache, id);
		this.targetView = targetView;
	}

	public ViewBitmapLoadTask(BitmapCache cache, View targetView, String url, boolean displayRaw, int resizeMode) {
		super(cache, url, resizeMode);
		this.targetView = targetView;
		this.displayRaw = displayRaw;
	}

	@Override
	protected void onPostExecute(Object result) {
		showBitmap((Bitmap)result);
	}

	protected void showBitmap(Bitmap ret){
		if (targetView != null && ret != null) {
			// With displayRaw the decoded bitmap is shown as it is; otherwise
			// BitmapUtil.createDisplayBitmap derives the bitmap that is shown.
			if (displayRaw) {
				if (targetView instanceof ImageView) {
					((ImageView) targetView).setImageBitmap(ret);
				}  else {
					targetView.setBackgroundDrawable(new BitmapDrawable(ret));
				}
			} else {
				Bitmap bitmap = BitmapUtil.createDisplayBitmap(ret);
				if (targetView instanceof ImageView) {
					((ImageView) targetView).setImageBitmap(bitmap);
				} else {
					targetView.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}
			}
			targetView.invalidate();
		}
		// Runs for a null result too, so the URL's loading mark in ImageLoadTask is cleared either
		// way.
		super.onPostExecute(ret);
	}
}

/*
 * Decodes images for ImageLoadTask from a local file or from downloaded bytes, optionally resizes
 * them, and stores each result in a shared BitmapCache under the request id. Downloaded bytes that
 * decode are also written to storage under the file name the parent computed, so a later load can
 * be served from disk.
 */
package com.alibaba.mobileim.ui.common;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.BitmapUtil;
import com.alibaba.mobileim.utility.ImageFileUtils;
import com.alibaba.mobileim.utility.StoragePaths;

import java.io.File;

public class BitmapLoadTask extends ImageLoadTask {

	private BitmapCache memoryCache;

	private int resizeMode;
	private int rotateDegree;
	/**
	 * Used only by resizeMode 2: the target width is width / divisor in integer arithmetic, so a
	 * width of 301 with divisor 2 gives 150.
	 */
	private int divisor = 2;
	private int scaleFactor;

	public BitmapLoadTask(BitmapCache cache, String url) {
		super(url);
		memoryCache = cache;
	}

	public BitmapLoadTask(BitmapCache cache, String url, int resizeMode) {
		super(url);
		memoryCache = cache;
		this.resizeMode = resizeMode;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object decodeFromFile(String id, String file) {
		return decodeFile(id, file);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object decodeFromBytes(String id, byte[] body) {
		return decodeBytes(id, body);
	}

	protected Bitmap decodeFile(String id, String file){
		Bitmap ret = null;
		if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(file)) {
			// file is a path relative to StoragePaths.fileDir; a null decode is returned without
			// being cached.
			ret = resizeBitmap(ImageFileUtils.decodeFileSafe(StoragePaths.fileDir + File.separator + file));
			if (ret != null) {
				if (memoryCache != null)
					memoryCache.putBitmap(id, ret);
			}
		}
		return ret;
	}

	protected Bitmap decodeBytes(String id, byte[] body){
		Bitmap ret = null;
		if (!TextUtils.isEmpty(id) && body != null) {
			ret = ImageFileUtils.decodeBytes(body);
			ret = resizeBitmap(ret);
			// Hook for subclasses, applied after resizing and before caching; the default returns
			// the bitmap unchanged.
			ret = postProcess(ret, body);
			if (ret != null) {
				if (memoryCache != null)
					memoryCache.putBitmap(id, ret);
				ImageFileUtils.saveBytes(StoragePaths.fileDir, fileName, body);
			}
		}
		return ret;
	}

	protected Bitmap postProcess(Bitmap bitmap, byte[] body) {
		return bitmap;
	}

	/**
	 * Mode 1 rebuilds the bitmap at its own width, rotated when rotateDegree is nonzero, and mode
	 * 2 scales it down; any other mode returns the input. Both resize modes recycle the source, so
	 * callers must use only the returned bitmap.
	 */
	private Bitmap resizeBitmap(Bitmap ret){
		if (ret != null) {
			if (resizeMode == 1) {
				Bitmap result;
				if(rotateDegree != 0){
					result = BitmapUtil.resizeToWidthRotated(ret, ret.getWidth(), (float) rotateDegree);
				}else{
					result = BitmapUtil.resizeToWidth(ret, ret.getWidth());
				}
				ret.recycle();
				return result;
			} else if (resizeMode == 2) {
				 Bitmap result = BitmapUtil.scaleBitmap(ret, (float) (ret.getWidth()/divisor), scaleFactor);
				 ret.recycle();
				 return result;
			}
		}
		return ret;
	}
}

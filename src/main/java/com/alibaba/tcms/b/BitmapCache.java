package com.alibaba.tcms.b;

import android.graphics.Bitmap;
import android.support.v4.e.f;

/**
 * Process-wide bitmap cache keyed by string, sized 40 entries.
 */
public class BitmapCache {
	private static final BitmapCache instance = new BitmapCache();
	
	/**
	 * The cache type and its methods are named f and a; their behaviour is not shown here.
	 */
	private f<String, Bitmap> cache = new f<String, Bitmap>(40);
	
	private BitmapCache() {
	}
	
	public static BitmapCache getInstance() {
		return instance;
	}
	
	public void put(String key, Bitmap bitmap) {
		cache.a(key, bitmap);
	}
	
	public Bitmap get(String key) {
		return cache.a(key);
	}
	
}

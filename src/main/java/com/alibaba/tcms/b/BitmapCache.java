/*
 * Holds bitmaps by string key in one shared LruCache. Because sizeOf is not overridden, the limit
 * of 40 counts entries, so adding a 41st key evicts the least recently used bitmap.
 */
package com.alibaba.tcms.b;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class BitmapCache {
	private static final BitmapCache instance = new BitmapCache();
	
	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(40);
	
	private BitmapCache() {
	}
	
	public static BitmapCache getInstance() {
		return instance;
	}
	
	public void put(String key, Bitmap bitmap) {
		cache.put(key, bitmap);
	}
	
	public Bitmap get(String key) {
		return cache.get(key);
	}
	
}

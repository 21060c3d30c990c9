/*
 * Keeps decoded bitmaps in memory in a least-recently-used cache whose limit is counted in bytes
 * and set to one twelfth of the maximum heap. The single-letter methods serve an image-loading
 * framework: they hash each URL with FileChecksum, and the resulting checksum is the cache key.
 * Reads, writes and removals all use that same key. The instance also registers itself with
 * CacheRegistry, so size and clear can be reached from there.
 */
package com.alibaba.mobileim.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.FileChecksum;
import com.alibaba.mobileim.channel.util.Logger;

public class BitmapMemoryCache implements com.alibaba.android.volley.a.h.b, CacheRegistry.CacheListener {
	/**
	 * The limit is in bytes, because sizeOf returns byte counts; for example, a 192 MB heap gives
	 * a 16 MB cache.
	 */
	private static final int maxCacheSize = (int) (Runtime.getRuntime()
			.maxMemory() / 12);

	private static BitmapMemoryCache instance;
	private android.support.v4.util.LruCache<String, Bitmap> cache;

	public BitmapMemoryCache(Context appContext, CacheConfig config) {
		initCache(appContext, config);
	}

	public static BitmapMemoryCache getInstance(Context context, String dir) {
		return getInstance(context, new CacheConfig(dir));
	}

	/**
	 * Synchronized so that racing first calls build only one instance; once it exists, the config
	 * passed in later calls has no effect.
	 */
	private synchronized static BitmapMemoryCache getInstance(Context context,
			CacheConfig config) {
		if (instance == null) {
			instance = new BitmapMemoryCache(context, config);
		}
		return instance;
	}

	private void initCache(Context context, CacheConfig config) {
		if (config.cacheEnabled) {
			// When caching is disabled the field stays null, and the get, put and remove paths
			// check for that.
			cache = new android.support.v4.util.LruCache<String, Bitmap>(config.maxSize) {
				// 按位图占用的字节数计算缓存大小
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return byteSize(key, bitmap);
				}

				@SuppressLint("NewApi")
				protected int byteSize(String key, Bitmap bitmap) {
					// Row bytes times height gives the same figure where getByteCount is
					// unavailable; a 100x100 ARGB_8888 bitmap has 400-byte rows, so 40000 bytes.
					if (Build.VERSION.SDK_INT < 12) {
						return bitmap.getRowBytes() * bitmap.getHeight();
					} else {
						return bitmap.getByteCount();
					}
				}
			};
		}

		// Registration lets shared cache management call size and clear on this instance through
		// the CacheListener interface.
		CacheRegistry.getInstance().register("WxImageCache", this);
	}

	/**
	 * 对外方法
	 */
	public Bitmap getCachedBitmap(String url) {
		Bitmap mem = null;
		if (cache != null) {
			mem = cache.get(url);
			if (mem != null) {
				return mem;
			}
		}
		return null;
	}

	@Override
	public Bitmap a(String url) {// 框架需要的方法
		// The URL is hashed the same way as on insert, so a lookup only hits for an entry stored
		// under that URL's checksum.
		Bitmap bitmap = getCachedBitmap(FileChecksum.getChecksum(url));
		if (bitmap == null) {
			Logger.debug("test1", "bitmap memory cache not hit");
		}
		return bitmap;
	}

	@Override
	public void a(String url, Bitmap bitmap) {
		url = FileChecksum.getChecksum(url);
		if (url == null || bitmap == null) {
			return;
		}
		if (cache != null) {
			// An existing entry is kept: the first bitmap stored for a URL wins until it is
			// evicted or removed.
			if (cache.get(url) == null) {
				cache.put(url, bitmap);
			}
		}
	}

	public void removeBitmap(String url) {
		if (!TextUtils.isEmpty(url)) {
			url = FileChecksum.getChecksum(url);
			if (cache != null) {
				cache.remove(url);
			}
		}
	}

	/**
	 * 对外方法
	 */
	@Override
	public synchronized int size() {
		int count = cache.size();
		return count;
	}

	@Override
	public synchronized void clear() {
		cache.evictAll();
	}

	private static class CacheConfig {
		public int maxSize = maxCacheSize;
		public boolean cacheEnabled = true;

		private CacheConfig(String rootDir) {
		}
	}
}

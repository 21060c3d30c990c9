/*
 * Keeps shared in-memory bitmap LRU caches, one per type: types 1, 2 and 4 each get their own
 * instance and every other type shares a default one. Each cache is sized in bytes as a fraction
 * of the VM's maximum heap. It registers itself with CacheRegistry under "BitmapCache"+type,
 * exposing size and clear through CacheListener. trimAll empties every created instance, and reset
 * also drops them so the next getInstance builds fresh ones. Separately, a lazily decoded round
 * default head and a gray copy of it are shared by all callers.
 */
package com.alibaba.mobileim.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.mobileim.ImContext;

/**
 * 该类用来缓存bitmap,支持lru缓存机制
 */
public class BitmapCache implements CacheRegistry.CacheListener {
    private static BitmapCache instanceType1,instanceType2,instanceType4;
    private static BitmapCache instanceTypeDefault;


    private android.support.v4.util.LruCache<String, Bitmap> lruCache;
    private int cacheType;
    private static volatile Object headLock = new Object();
    private static volatile Bitmap roundHeadBitmap,grayHeadBitmap;



    /**
     * Synchronized on the class so each instance is created at most once. Example: with a 256 MB
     * max heap, types 1, 2 and the default get 8 MB caches and type 4 gets 16 MB.
     */
    public synchronized static BitmapCache getInstance(int type) {

        switch (type){
            case 1:
                if(instanceType1==null){
                    int cacheSize = (int) Runtime.getRuntime().maxMemory() / 32;
                    instanceType1 = new BitmapCache(cacheSize,type);
                }
                return instanceType1;

            case 2:
                if(instanceType2==null){
                    int cacheSize = (int) Runtime.getRuntime().maxMemory() / 32;
                    instanceType2 = new BitmapCache(cacheSize,type);
                }
                return instanceType2;

            case 4:
                if(instanceType4==null){
                    int cacheSize = (int) Runtime.getRuntime().maxMemory() / 16;
                    instanceType4 = new BitmapCache(cacheSize,type);
                }
                return instanceType4;
                
            // Any type other than 1, 2 or 4 shares this instance, which is registered under the
            // type of whichever caller created it first.
            default:
                if(instanceTypeDefault==null){
                    int cacheSize = (int) Runtime.getRuntime().maxMemory() / 32;
                    instanceTypeDefault = new BitmapCache(cacheSize,type);
                }
                return instanceTypeDefault;
        }

    }

    public synchronized static void trimAll() {
        if (instanceType1 != null) {
            instanceType1.evictAll();
        }
        if (instanceType2 != null) {
            instanceType2.evictAll();
        }
        if (instanceTypeDefault != null) {
        	instanceTypeDefault.evictAll();
        }

        if (instanceType4 != null) {
            instanceType4.evictAll();
        }
    }

    private BitmapCache(int cacheSize, int type) {
    	
        // sizeOf returns bytes, so the cacheSize passed in is a byte budget, not an entry count.
        lruCache = new android.support.v4.util.LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(final String key, final Bitmap value) {
                if (Build.VERSION.SDK_INT < 12) {
                    return bitmapSize(key, value);
                } else {
                    return bitmapSize(key, value);
                }
            }

            @SuppressLint("NewApi")
            protected int bitmapSize(final String key, final Bitmap value) {
                // Bitmap.getByteCount only exists from API 12, so older devices use row bytes
                // times height; for example, a 100x100 ARGB_8888 bitmap gives 400 * 100 = 40000
                // bytes.
                if (Build.VERSION.SDK_INT < 12) {
                    return value.getRowBytes() * value.getHeight();
                } else {
                    return value.getByteCount();
                }
            }
        };
        CacheRegistry.getInstance().register("BitmapCache" + type, this);
        cacheType=type;
    }

    public synchronized void putBitmap(String key, Bitmap b) {
        // Empty keys and null bitmaps are dropped, and getBitmap returns null for an empty key
        // without touching the cache.
        if (!TextUtils.isEmpty(key) && b != null) {
            lruCache.put(key, b);
        }
    }

    public synchronized Bitmap getBitmap(String key) {
        return TextUtils.isEmpty(key) ? null : lruCache.get(key);
    }

    private synchronized void evictAll() {
        lruCache.evictAll();
    }
    
	/**
	 * 获取默认头像图片，isRound为false时返回灰色版本
	 */
	public static Bitmap getDefaultHead(boolean isRound){
        // The unlocked check skips locking once both bitmaps exist. The checks inside the lock
        // stop two threads from decoding twice, and the volatile fields make the stored bitmaps
        // visible to other threads.
        if(roundHeadBitmap==null || grayHeadBitmap==null){
            synchronized (headLock) {
                if(roundHeadBitmap==null) {
                    Context context = ImContext.getContext();
                    Resources res =context.getResources();
                    int resId = ResourceUtil2.getResourceId(context, "drawable", "aliwx_head_default");
                    Bitmap tmp = BitmapFactory.decodeResource(res,resId);
                    // If the resource cannot be decoded, both heads stay null, this call returns
                    // null, and the next call tries again.
                    if (tmp != null) {
                        roundHeadBitmap = BitmapUtil.toRoundBitmap(tmp, (float) (tmp.getWidth()/2));
                        tmp.recycle();
                    }
                }

                if(grayHeadBitmap==null && roundHeadBitmap!=null) {
                    grayHeadBitmap = BitmapUtil.toGrayBitmap(roundHeadBitmap);
                }
            }
        }

        // Passing false returns the gray copy of the round head, not an unrounded image.
        if(isRound){
            return roundHeadBitmap;
        }else {
            return grayHeadBitmap;
        }
	}
	
	
	@Override
	public synchronized int size() {
		return (lruCache != null)?lruCache.size():0;
	}

	@Override
	public synchronized void clear() {
		if(lruCache!=null){
			lruCache.evictAll();
		}
	}

    /**
     * Evicts first so the dropped instances release their bitmaps; the next getInstance then
     * creates a new cache and registers it again.
     */
    public synchronized static void reset(){
        BitmapCache.trimAll();
        instanceType1 = null;
        instanceTypeDefault = null;
        instanceType2 = null;
        instanceType4=null;
    }
}

/*
 * Loads an image in the background, trying local storage first and falling back to a download, and
 * leaves decoding to subclasses through decodeFromFile and decodeFromBytes. loadImage derives
 * cache and file names from the URL, and fileName stays set so subclasses can save downloaded
 * bytes under it. A static loadingUrls set, filled through markLoading and emptied per URL in
 * onPostExecute, lets callers avoid starting two tasks for one URL. Download progress reaches
 * publishProgress through the DataCallback methods.
 */
package com.alibaba.mobileim.ui.common;

import android.os.AsyncTask;
import android.os.Environment;
import android.webkit.URLUtil;

import com.alibaba.mobileim.channel.ChannelContext;
import com.alibaba.mobileim.channel.callback.DataCallback;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.FileChecksum;
import com.alibaba.mobileim.utility.StoragePaths;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public abstract class ImageLoadTask<T> extends AsyncTask<String, Integer, T> implements DataCallback{
	private static final String TAG = ImageLoadTask.class.getSimpleName();
	
	protected String cacheKey;
	protected String fileName;
	private String url;
	protected static Set<String> loadingUrls = new HashSet<String>(8);

	protected static int maxConcurrent = 10;

	public ImageLoadTask(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	@Override
	protected T doInBackground(String... params) {
		return loadImage(params);
	}

	protected T loadImage(String... id) {
		T ret = null;
		
		// Exactly one parameter, the URL, is accepted; with any other count the result is null.
		if (null == id || id.length != 1)
			return ret;
		
		url = id[0];

		String contactPath = FileChecksum.getCacheName(url);
		
		fileName = FileChecksum.getFileName(url);
		
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			
			// Prefers the checksum cache name and falls back to the plain file name when that file
			// does not exist.
			if(!new File(StoragePaths.fileDir, contactPath).exists()){				
				contactPath = fileName;
			}
			
			ret = decodeFromFile(url, contactPath);
			// A null or Boolean.FALSE decode counts as a miss, and loading goes on to the
			// download.
			if (ret != null && !ret.equals(Boolean.FALSE)) {
				return ret;
			}
		}

		if (!URLUtil.isValidUrl(id[0])) {
			return null;
		}

	    byte[] body = null;

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			
			body = ChannelContext.getInstance().downloadFile(null, id[0], (IWxCallback) this);
			if (body != null && body.length > 0) {
				ret = decodeFromBytes(id[0], body);
				if (ret != null) {
					return ret;
				}
			}
		}
		return null;
	}


	protected abstract T decodeFromFile(String id, String file);
	protected abstract T decodeFromBytes(String id, byte[] body);
	
	@Override
	protected void onPostExecute(T result) {
		super.onPostExecute(result);
		loadingUrls.remove(url);
	}
	
	/**
	 * Returns true if the URL was already marked. Otherwise it marks the URL and returns false.
	 */
	public static boolean markLoading(String url){
		boolean ret = loadingUrls.contains(url);
		if (ret == false)
			loadingUrls.add(url);
		return ret;
	}

	@Override
	public void onSuccess(Object... data) {
		
	}

	@Override
	public void onError(int code, String info) {
	}

	@Override
	public void onProgress(int progress) {
		publishProgress(progress);
	}
}

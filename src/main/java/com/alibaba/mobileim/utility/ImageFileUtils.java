/*
 * Decodes bitmaps from files and byte arrays, creates uniquely named image and record files,
 * writes bytes or compressed bitmaps to disk, and deletes paths recursively while totaling the
 * bytes freed. The retrying decoders try up to three times and call BitmapCache.trimAll after a
 * failure to free cached bitmaps first. Errors are logged or printed rather than thrown, so
 * callers see null, an unwritten file or a size of 0 instead.
 */
package com.alibaba.mobileim.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.FileStore;
import com.alibaba.mobileim.channel.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageFileUtils {
	public static final String TAG = ImageFileUtils.class.getSimpleName();
	public static Bitmap decodeFileSafe(String filePath) {
		return decodeFileWithRetry(filePath, null);
	}
	private static Bitmap decodeFileWithRetry(String filePath, BitmapFactory.Options opts) {
		Bitmap bitmap = null;
		// The loop stops at the first non-null bitmap or after three attempts, so a missing or
		// undecodable file returns null after three tries. decodeStream catches its own decode
		// errors; the catches here cover throws from outside it, such as opening the stream.
		for (int i = 0; ((null == bitmap) && (i < 3)); i++) {
			try {
				bitmap = decodeStream(filePath, opts);
			} catch (OutOfMemoryError e) {
				Logger.logError(TAG, "decodeBitmap", e);
				BitmapCache.trimAll();
			} catch (Throwable t) {
				Logger.logError(TAG, "decodeBitmap", t);
				BitmapCache.trimAll();
			}
		}
		return bitmap;
	}
	public static File createImageFile(String saveDir) {
		File dir = new File(saveDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File imgFile = null;
		try {
			// The directory is created first if needed. createTempFile appends a random part to
			// the "image_<millis>" prefix, so two calls in the same millisecond still get distinct
			// files; the method returns null if creation fails.
			imgFile = File.createTempFile("image_" + System.currentTimeMillis(),
					".jpg", dir); 
		} catch (IOException e) {
			Logger.logException(TAG, e);
			e.printStackTrace();
			imgFile = null;
		}
		return imgFile;
	}
	
	public static File createRecordFile(String saveDir){
		File dir = new File(saveDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File recordFile = null;
		try {
			// With an empty suffix, record files get no extension.
			recordFile = File.createTempFile("record_" + System.currentTimeMillis(),
					"", dir); 
		} catch (IOException e) {
			Logger.logException(TAG, e);
			e.printStackTrace();
			recordFile = null;
		}
		return recordFile;
	}
	
	 

	public static Bitmap decodeBytes(byte[] srcBytes) {
		return decodeBytesWithRetry(srcBytes, null);
	}

	private static Bitmap decodeBytesWithRetry(byte[] srcBytes, BitmapFactory.Options opts) {
		Bitmap bitmap = null;
		// Only OutOfMemoryError is retried, and garbage collection is requested after trimming.
		// Data that BitmapFactory cannot decode returns null on all three tries, and a null
		// srcBytes throws NullPointerException to the caller.
		for (int i = 0; ((null == bitmap) && (i < 3)); i++) {
			try {
				bitmap = BitmapFactory.decodeByteArray(srcBytes, 0, srcBytes.length);
			} catch (OutOfMemoryError e) {
				Logger.logError(TAG, "decodeBitmap", e);
				BitmapCache.trimAll();
				System.gc();
			}
		}
		return bitmap;
	}

	public static Bitmap decodeFile(String path) {
		return decodeStream(path, null);
	}

	public static Bitmap decodeStream(String path, BitmapFactory.Options opts)  {
		Bitmap bitmap = null;
		// A null path returns null. Once openInputStream gives a stream, it is closed whether or
		// not decoding succeeds.
		if(path!=null){
			InputStream is = FileStore.openInputStream(path);
			if (is != null) {
				try{
					bitmap = BitmapFactory.decodeStream(is, null, opts);
				}catch(OutOfMemoryError e){
					BitmapCache.trimAll();
					e.printStackTrace();
				}catch(Throwable t){
					t.printStackTrace();
				}
				try {
					is.close();
				} catch (IOException e) {
					Logger.logException(TAG, e);
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}


	public static void saveBytes(String saveDir, String saveFileName, byte[] imageData){
		// Null or empty data writes nothing; an existing file with the same name is deleted and
		// replaced.
		if(imageData != null && imageData.length > 0){
			File dir = new File(saveDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File saveFile = new File(saveDir, saveFileName);
			if(saveFile.exists()){
				saveFile.delete();
			}
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(saveFile);
				fos.write(imageData);
				fos.flush();
			} catch (FileNotFoundException e) {
				Logger.logException(TAG, e);
				e.printStackTrace();
			} catch (IOException e) {
				Logger.logException(TAG, e);
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public static void saveBitmap(String saveDir, String saveFileName, Bitmap bitmap, String extension) {
		if(!TextUtils.isEmpty(saveDir) && !TextUtils.isEmpty(saveFileName) && bitmap != null){
			Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
			// Only the exact string "PNG" selects PNG; any other extension, including "png", gives
			// JPEG at quality 100.
			if("PNG".equals(extension)){
				format = Bitmap.CompressFormat.PNG;
			}
			File dir = new File(saveDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File saveFile = new File(saveDir, saveFileName);
			if(saveFile.exists()){
				saveFile.delete();
			}
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(saveFile);
				bitmap.compress(format, 100, fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	}
	
	static void compressToPath(String path, Bitmap bitmap, int level){
		if(bitmap != null && path != null){
			boolean isPng = false;
			// Paths ending in ".png" compress as PNG and all others as JPEG at the given level.
			// When the target already exists, output goes to path+".tmp" instead of truncating the
			// original; a new path is written directly.
			if(path.endsWith(".png")){
				isPng = true;
			}
			File f = new File(path);
			boolean isNewFile = true;
			if(f.exists()){
				isNewFile = false;
				f = new File(path+".tmp");
				f.delete();
			}
			FileOutputStream fos = null;
			boolean compressed = false;
			try {
				fos = new FileOutputStream(f);
				if(isPng){
					compressed = bitmap.compress(Bitmap.CompressFormat.PNG, level, fos);
				}else{
					compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, level, fos);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
						// the temp file only replaces the existing one after a successful write
						if(compressed && !isNewFile){
							f.renameTo(new File(path));
						}
					} catch (IOException e) {
						
					}
				}
			}
		}
	}
	

	/**
	 * Any error during deletion is printed and reported as 0 bytes, even if some files were
	 * already removed.
	 */
	static long deleteAndGetSize(String path){
		long size = 0;
		try{
			size = deleteByPath(path);
		}catch(Throwable t){
			t.printStackTrace();
			size = 0;
		}
		return size;
	}
	
	private static long deleteByPath(String path) {
		long size = 0;
		File file = new File(path);
		size = deleteRecursively(file);
		return size;
	}

	/**
	 * Returns the total length of the regular files deleted, measured before each delete;
	 * directories add nothing themselves. Example: a folder holding a 10-byte file and a subfolder
	 * with a 5-byte file returns 15. A directory whose listing is null is deleted without being
	 * counted.
	 */
	private static long deleteRecursively(File file) {
		long size = 0;
		if (file != null) {
			if (file.isFile()) {
				size = file.length();
				file.delete();
			} else {
				File[] files = file.listFiles();
				if (files == null) {
					file.delete();
				} else {
					for (int i = 0; i < files.length; ++i) {
						if (files[i].isDirectory()) {
							size += deleteRecursively(files[i]);
						} else {
							size += files[i].length();
							files[i].delete();
						}
					}
					file.delete();
				}
			}
		}
		return size;
	}

}

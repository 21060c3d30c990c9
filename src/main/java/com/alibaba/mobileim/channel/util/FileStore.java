/*
 * Saves Java-serialized objects and raw byte arrays to a file inside a directory, and reads one
 * serialized object back from a path. Both save methods create the directory when it is absent,
 * delete any file already at that name, then write and flush. loadObject gets its stream from
 * openInputStream and deserializes a single object from it. Every I/O failure is logged through
 * Logger and not rethrown, so loadObject returns null and the save methods return normally.
 */
package com.alibaba.mobileim.channel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class FileStore {
	private static final String TAG = FileStore.class.getSimpleName();

	/**
	 * Returns the object read from the file, or null if the path is missing, is not a regular
	 * file, or reading fails. ClassNotFoundException arises when the stored class cannot be
	 * loaded.
	 */
	public static Object loadObject(String path) {
		InputStream localInputStream = openInputStream(path);
		ObjectInputStream localObjectInputStream = null;
		Object result = null;
		// openInputStream returns null for a missing path or a directory, so the read is skipped
		// and null is returned.
		if (localInputStream != null)
			try {
				localObjectInputStream = new ObjectInputStream(localInputStream);
				result = localObjectInputStream.readObject();
			} catch (StreamCorruptedException localStreamCorruptedException) {
				Logger.logThrowable(TAG, localStreamCorruptedException);
				Logger.error("WxException", localStreamCorruptedException.getMessage(),
						localStreamCorruptedException);
			} catch (IOException localIOException) {
				Logger.logThrowable(TAG, localIOException);
				Logger.error("WxException", localIOException.getMessage(),
						localIOException);
			} catch (ClassNotFoundException localClassNotFoundException) {
				Logger.logThrowable(TAG, localClassNotFoundException);
				Logger.error("WxException", localClassNotFoundException.getMessage(),
						localClassNotFoundException);
			} catch (Exception localException) {
				Logger.logThrowable(TAG, localException);
				Logger.error("WxException", localException.getMessage(), localException);
			}finally{
				// Each stream is closed in its own try block, so a failure closing one still lets
				// the other be closed.
				if (localInputStream != null){
					try {
						localInputStream.close();
					} catch (IOException e) {
						Logger.error("WxException", e.getMessage(), e);
					}
				}
				if (localObjectInputStream != null) {
					try {
						localObjectInputStream.close();
					} catch (IOException e) {
						Logger.error("WxException", e.getMessage(), e);
						
					}
				}
			}
		return result;
	}

	/**
	 * Replaces dirPath/fileName with the serialized form of obj. A non-Serializable obj makes
	 * writeObject throw NotSerializableException, an IOException, which is logged below.
	 */
	public static void saveObject(String dirPath, String fileName, Object obj) {
		FileOutputStream localFileOutputStream = null;
		ObjectOutputStream localObjectOutputStream = null;
		File localFile = new File(dirPath);
		// mkdirs also creates missing parent directories. Its result is not checked, so a failure
		// shows up later as FileNotFoundException when the stream is opened.
		if (!localFile.exists())
			localFile.mkdirs();
		File localFile2 = new File(dirPath, fileName);
		if (localFile2.exists())
			localFile2.delete();
		try {
			localFileOutputStream = new FileOutputStream(localFile2);
			localObjectOutputStream = new ObjectOutputStream(localFileOutputStream);
			localObjectOutputStream.writeObject(obj);
			// flush pushes the object stream's buffered bytes to the file stream before the
			// streams are closed.
			localObjectOutputStream.flush();
		} catch (FileNotFoundException localFileNotFoundException) {
			Logger.logThrowable(TAG, localFileNotFoundException);
			Logger.error("WxException", localFileNotFoundException.getMessage(), localFileNotFoundException);
		} catch (IOException localIOException) {
			Logger.logThrowable(TAG, localIOException);
			Logger.error("WxException", localIOException.getMessage(), localIOException);
		} finally {
			if (localFileOutputStream != null){
				try {
					localFileOutputStream.close();
				} catch (IOException e) {
					Logger.error("WxException", e.getMessage(), e);
				}
			}
			if (localObjectOutputStream != null) {
				try {
					localObjectOutputStream.close();
				} catch (IOException e) {
					Logger.error("WxException", e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Returns an open FileInputStream that the caller must close, or null when the path does not
	 * exist or is not a regular file.
	 */
	public static InputStream openInputStream(String path) {
		InputStream stream = null;
			File localFile = new File(path);
			if ((localFile.exists()) && (localFile.isFile()))
				try {
					stream = new FileInputStream(localFile);
				} catch (FileNotFoundException localFileNotFoundException) {
					Logger.logThrowable(TAG, localFileNotFoundException);
					Logger.error("WxException", localFileNotFoundException.getMessage(), localFileNotFoundException);
				}
		return stream;
			
		
	}

	/**
	 * Null or empty data returns before any directory or file is touched, so an existing file at
	 * that name is left in place.
	 */
	public static void saveBytes(String dirPath, String fileName, byte[] data) {
		if ((data == null) || (data.length <= 0))
			return;
		File localFile1 = new File(dirPath);
		if (!localFile1.exists())
			localFile1.mkdirs();
		File localFile2 = new File(dirPath, fileName);
		if (localFile2.exists())
			localFile2.delete();
		FileOutputStream localFileOutputStream = null;
		try {
			localFileOutputStream = new FileOutputStream(localFile2);
			// Writes the whole array in one call, with no serialization header.
			localFileOutputStream.write(data);
			localFileOutputStream.flush();
		} catch (FileNotFoundException localFileNotFoundException) {
			Logger.logThrowable(TAG, localFileNotFoundException);
			Logger.error("WxException", localFileNotFoundException.getMessage(), localFileNotFoundException);
		} catch (IOException localIOException) {
			Logger.logThrowable(TAG, localIOException);
			Logger.error("WxException", localIOException.getMessage(), localIOException);
		} finally {
			if (localFileOutputStream != null){
				try {
					localFileOutputStream.close();
				} catch (IOException e) {
					Logger.error("WxException", e.getMessage(), e);
				}
			}
		}
	}

}

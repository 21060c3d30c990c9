/*
 * Installs a bundled native library into the app's private "files" directory and loads it. loadSo
 * asks _loadFile for the library file. An existing copy is reused if its Adler-32 checksum matches
 * one in mCheckSums; otherwise the bytes are read from a class resource chosen by CPU ABI,
 * checked, written out and checked again. Failures surface as UnsatisfiedLinkError with the
 * diagnostic text gathered in logInfo, and mLibFile carries the chosen path from _loadFile to
 * loadSo.
 */
package com.alibaba.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.zip.Adler32;

public class SOManager {
	private Context mContext = null;
	private File mLibFile = null;
	/**
	 * Diagnostic trail appended by most steps and embedded in thrown errors. It is static and
	 * never cleared, so it is shared by all instances and its messages include text from earlier
	 * calls.
	 */
	private static StringBuilder logInfo = new StringBuilder();
	private String mAppDataFolder = null;

	private static final String TAG = "SOManager";

	private static final String ARMEABI = "armeabi";
	private static final String MIPS = "mips";
 	private static final String X86 = "x86";

	private static final String ASSERT_ARMEABI_PATH = "so/armeabi/";
	private static final String ASSERT_MIPS_PATH = "so/mips/";
	private static final String ASSERT_X86_PATH = "so/x86/";

	/**
	 * Accepted Adler-32 values; a library whose checksum is not listed is rejected.
	 */
	public final static long mCheckSums[] = new long[] { 1547482158L, 1184657591L, 740711221L, 3757600668L, 3120152003L, 3504438929L, 845917578L };// 7
	
	private SOManager(Context context) {
		mContext = context;
		// 查询应用的数据目录
		try {
			// The cast requires a ContextWrapper. Otherwise mAppDataFolder stays null and "files"
			// resolves as a relative path.
			mAppDataFolder = ((ContextWrapper) mContext).getApplicationInfo().dataDir;
		} catch(Exception e) {
			Logger.error("WxException", e.getMessage(), e);
		}
	}

	/**
	 * Returns null for a null context and a new instance otherwise, so instances share only the
	 * static logInfo.
	 */
	public static SOManager getInstance(Context context) {
		SOManager soManager = null;
		if (context != null) {
			soManager = new SOManager(context);
		}
		return soManager;
	}

	/**
	 * Adler32校验.
	 * 
	 * @return true=校验成功.
	 */
	private boolean _validateAdler32(byte[] data) {
		if (data == null) {
			return false;
		}
		// Only an exact match with a listed value counts.
		Adler32 csc = new Adler32();
		csc.reset();
		csc.update(data);
		long calcValue = csc.getValue();
		Logger.debug(TAG, "value:"+calcValue);
		for (int i = 0; i < mCheckSums.length; i++) {
			if (mCheckSums[i] == calcValue) {
				return true;
			}
		}
		return false;
	}

	private boolean _validateAdler32(FileInputStream fileinputstream) {
		boolean result = false;
		try {
			if (fileinputstream == null) {
				return false;
			}
			// The whole file is read into one buffer sized by available(), so an empty file fails
			// validation.
			if (fileinputstream.available() <= 0) {
				return false;
			}
			byte[] data = new byte[fileinputstream.available()];
			fileinputstream.read(data);
			result = _validateAdler32(data);
		} catch (IOException e) {
			logInfo.append("_validateAdler32 err");
		} finally {
			if (fileinputstream != null) {
				try {
					fileinputstream.close();
				} catch (IOException e) {
					RuntimeException re = new RuntimeException();
					Logger.error(TAG, "close file err.", re);
				}
				logInfo.append(" _validateAdler32 close err");
			}
		}
		return result;
	}

	private boolean _loadFile(String libFileName) {
		File filesFile = new File(mAppDataFolder, "files");
		if (!filesFile.exists()) {
			filesFile.mkdir();
		}
		if (filesFile.exists()) {
			// 从自已的路径下组织文件名
			mLibFile = new File(filesFile, libFileName);
			try {
				// A valid existing copy is reused without reading resources; a missing or
				// mismatched file falls through to a fresh copy.
				if (mLibFile.exists() && _validateAdler32(new FileInputStream(mLibFile))) {
					Logger.info(TAG, "ValidateAdler32 mLibFile success.");
					return true;
				} else {
					Logger.info(TAG, "ValidateAdler32 exist mLibFile fail.We will re copy one.");
				}
			} catch (FileNotFoundException e) {
				// 拷贝
			}
			// Reads Build.CPU_ABI reflectively. On failure it returns "Unknown", which is treated
			// like an empty value and falls back to armeabi.
			String abi = _getFieldReflectively(new Build(), "CPU_ABI");

			logInfo.append("abi=" + abi);
			if (TextUtils.isEmpty(abi) || abi.equals("Unknown")) {
				abi = ARMEABI;
			}
			byte[] tmpData = null;
			// Only "mips" selects the mips path; every other ABI, including x86, reads the armeabi
			// path, for example "so/armeabi/libinet.so".
			if (abi.toLowerCase().equals(MIPS)) {
				Logger.info(TAG, MIPS);
				tmpData = getAssetsFileData(mContext, ASSERT_MIPS_PATH+libFileName);
			} else {
				Logger.info(TAG, ARMEABI);
				tmpData = getAssetsFileData(mContext, ASSERT_ARMEABI_PATH+libFileName);
			}
			// A missing resource always aborts. The armeabi retry only adds a note to the error
			// message, and its data is not used.
			if (tmpData == null) {
				logInfo.append(" sodata is null,retry get. ");
				byte[] retry = getAssetsFileData(mContext, ASSERT_ARMEABI_PATH+libFileName);
				if (retry != null) {
					logInfo.append(" getAssetsFileData from armeabi OK ");
				} else {
					logInfo.append("  retry is null ");
				}
				throw new UnsatisfiedLinkError(logInfo.toString());
			}

			if (tmpData != null) {
				// The resource bytes are checked before writing, so an unlisted library never
				// reaches disk.
				if (!_validateAdler32(tmpData)) {
					Logger.info(TAG, "ValidateAdler32 sodata bytes fail");
					throw new UnsatisfiedLinkError("validate err " + logInfo);
				}
			} else {
				return false;
			}
			mLibFile = new File(filesFile, libFileName);
			// Any existing file is deleted first, then the bytes are written and flushed.
			if (mLibFile != null && mLibFile.getParentFile().canWrite()) {
				if (mLibFile.exists()) {
					mLibFile.delete();
				}
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(mLibFile);
					fos.write(tmpData, 0, tmpData.length);
					fos.flush();
				} catch (FileNotFoundException e) {
					throw new UnsatisfiedLinkError("FileNotFoundException msg=" + e.getMessage() + " " + logInfo);
				} catch (IOException e) {
					throw new UnsatisfiedLinkError("IOException msg=" + e.getMessage() + " " + logInfo);
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							RuntimeException re = new RuntimeException();
							Logger.error(TAG, "close file err.", re);
						}
					}
					// The written file is re-read and validated, so success is reported only once
					// the bytes on disk match; a mismatch deletes the file and throws.
					try {
						if (_validateAdler32(new FileInputStream(mLibFile))) {
							Logger.info(TAG, "ValidateAdler32 mLibFile success.");
							return true;
						} else {
							if (mLibFile.exists()) {
								mLibFile.delete();
								Logger.info(TAG, "Delete mLibFile because ValidateAdler32 libFile fail.");
							}
							throw new UnsatisfiedLinkError("ValidateAdler32 libFile fail " + logInfo);
						}
					} catch (FileNotFoundException e) {
						Logger.error("WxException", e.getMessage(), e);
					}
				}
			} else {
				throw new UnsatisfiedLinkError("mLibFile can not Write " + logInfo);
			}
		} else {
			throw new UnsatisfiedLinkError("privateFilesPath not exist " + logInfo);
		}
		// Reached only when reopening the written file hits FileNotFoundException, which makes
		// loadSo throw.
		return false;
	}

	public void loadInetSo() {
		loadSo("libinet.so");
	}

	/**
	 * Turns any load failure into false instead of an error; loadInetSo lets the error propagate.
	 */
	public boolean loadVoipSo() {
		boolean result = false;
		try {
			loadSo("libalisua_jni.so");
			result = true;
		} catch (UnsatisfiedLinkError e) {
		}
		return result;
	}

	public void loadSo(String libFileName) {
		logInfo.append("flag=2 ");
		boolean loadUseLib = _loadFile(libFileName);
		if (!loadUseLib) {
			throw new UnsatisfiedLinkError("_loadFile return false");
		}
		// mLibFile was set by _loadFile; rebuilding it from its absolute path gives System.load
		// the absolute path it requires.
		mLibFile = new File(mLibFile.getAbsolutePath());
		if (mLibFile == null || !mLibFile.exists()) {
			throw new UnsatisfiedLinkError("mLibFile not exist");
		} else {
			System.load(mLibFile.getAbsolutePath());
			Logger.warn(TAG, "Call System.load() by SOManager");
		}
	}

	private static String _getFieldReflectively(Build build, String key) {
		String value = "Unknown";
		try {
			Field field = Build.class.getField(key);
			value = field.get(build).toString();
		} catch (Exception e) {
			logInfo.append("_getFieldReflectively err=" + e.getMessage());
		}
		return value;
	}

	@SuppressWarnings("unused")
	private static int getIdByName(Context context, String className, String name) {
		Resources res = context.getResources();
		String pkgName = context.getPackageName();
		int id = 0;
		id = res.getIdentifier(name, className, pkgName);
		return id;
	}

	/**
	 * Reads a class resource, not an Android asset. The name has slashes replaced by underscores,
	 * the extension dropped and "aliwx_" prefixed, so "so/armeabi/libinet.so" becomes
	 * "aliwx_so_armeabi_libinet". With no leading slash, it resolves relative to SOManager's
	 * package. Returns null if the resource is not found or reading fails.
	 */
	private byte[] getAssetsFileData(Context context, String fileName) {
		byte[] ret = null;
		InputStream in = null;
		ByteArrayOutputStream bout = null;
		try {
			StringBuilder builder = new StringBuilder();
			builder.append("aliwx_").append(fileName.replaceAll("/", "_").substring(0, fileName.lastIndexOf(".")));
			Logger.trace(TAG, "load data from " + builder);
			in = SOManager.class.getResourceAsStream(builder.toString());

			if (in != null) {
				bout = new ByteArrayOutputStream();
				byte buf[] = new byte[1024];
				int nbytes;
				while ((nbytes = in.read(buf)) != -1) {
					bout.write(buf, 0, nbytes);
				}
				ret = bout.toByteArray();
			}
		} catch (Exception e) {
			logInfo.append(" getAssetsFileData exception=" + e.getMessage() + " fileName =" + fileName);

		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					RuntimeException re = new RuntimeException();
					Logger.error(TAG, "close file err.", re);
				}
			}
			if (bout != null) {
				try {
					bout.close();
				} catch (IOException e) {
				}
			}
		}
		return ret;
	}
}

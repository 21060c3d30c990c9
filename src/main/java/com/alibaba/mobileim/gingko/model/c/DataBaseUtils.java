/*
 * Routes database reads and writes either through the Android ContentResolver or through one
 * in-process WXProvider, chosen on each call by WXProvider.useContentResolver(). The target of
 * every call is uri with subPath appended. query2 runs synchronously on the caller's thread. Every
 * write method instead posts a Runnable to the shared handler from CommonHandler, so writes run
 * later on that handler's thread in the order they were posted. Failures are logged and dropped,
 * except in debug mode, where they are rethrown wrapped in a RuntimeException.
 */
package com.alibaba.mobileim.gingko.model.c;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.CommonHandler;
import com.alibaba.mobileim.channel.util.Logger;
import com.alibaba.mobileim.gingko.model.provider.WXProvider;

import java.util.List;

public class DataBaseUtils {
	private DataBaseUtils() {

	}

	/**
	 * Process-local provider used when the ContentResolver path is off; ensureProvider creates it
	 * lazily, and every method here then shares it.
	 */
	private static WXProvider provider;
	
	private static boolean isDebug(){
		return IMChannel.DEBUG;
	}

	private static Handler getHandler() {
		return CommonHandler.getHandler();
	}

	/**
	 * Returns the cursor, which the caller must close, or null for a null context or for a failed
	 * query outside debug mode. Writes are only posted, so a query made right after insertAsync
	 * can run before that insert and miss its row.
	 */
	public static Cursor query2(final Context context, final Uri uri, final String subPath,
			final String[] projection, final String selection, final String[] selectionArgs,
			final String sortOrder) {
		if (context == null) {
			return null;
		}
		Cursor result = null;
		try {
			final Uri u = Uri.withAppendedPath(uri, subPath);
			if (WXProvider.useContentResolver()) {
				result = context.getContentResolver().query(u, projection, selection, selectionArgs, sortOrder);
			} else {
				ensureProvider();
				result = provider.query(u, projection, selection, selectionArgs, sortOrder);
			}

		} catch (Exception e) {
			// In the write methods this same rethrow happens inside the Runnable, so there the
			// exception is raised on the handler's thread, not the caller's.
			if(isDebug()){
				throw new RuntimeException(e);
			}else{
				Logger.logException("DataBaseUtils", e);
			}
		}
		return result;
	}

	/**
	 * Inserts one row on the handler thread after first adding the _sqlReplace key.
	 */
	public static void insertAsync(final Context context, final Uri uri, final String subPath,
			final ContentValues cv) {
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					// The key goes into the caller's own ContentValues when the Runnable runs, so
					// edits made to cv after this call but before it runs are also written.
					cv.put("_sqlReplace", true);
					if (WXProvider.useContentResolver()) {
						context.getContentResolver().insert(Uri.withAppendedPath(uri, subPath), cv);
					} else {
						ensureProvider();
						provider.insert(Uri.withAppendedPath(uri, subPath), cv);
					}
				} catch (Exception e) {
					if(isDebug()){
						throw new RuntimeException(e);
					}else{
						Logger.logException("DataBaseUtils", e);
					}
				}

			}
		});

	}

	/**
	 * Array form of insertAsync: each element gets _sqlReplace before a single bulkInsert. A null
	 * element throws inside the loop, so no row of the batch is written.
	 */
	public static void bulkInsertAsync(final Context context, final Uri uri, final String subPath, final ContentValues[] cv) {

		getHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					for (ContentValues c : cv) {
						c.put("_sqlReplace", true);
					}
					if (WXProvider.useContentResolver()) {
						context.getContentResolver().bulkInsert(Uri.withAppendedPath(uri, subPath), cv);
					} else {
						ensureProvider();
						provider.bulkInsert(Uri.withAppendedPath(uri, subPath), cv);
					}
				} catch (Exception e) {
					if(isDebug()){
						throw new RuntimeException(e);
					}else{
						Logger.logException("DataBaseUtils", e);
					}
				}

			}
		});
	}

	/**
	 * Bulk insert of the array as given, with no _sqlReplace key; it is still posted to the
	 * handler rather than run on the caller's thread.
	 */
	public static void bulkInsertDirect(final Context context, final Uri uri, final String subPath, final ContentValues[] cv) {

		getHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					if (WXProvider.useContentResolver()) {
						context.getContentResolver().bulkInsert(Uri.withAppendedPath(uri, subPath), cv);
					} else {
						ensureProvider();
						provider.bulkInsert(Uri.withAppendedPath(uri, subPath), cv);
					}
				} catch (Exception e) {
					if(isDebug()){
						throw new RuntimeException(e);
					}else{
						Logger.logException("DataBaseUtils", e);
					}
				}

			}
		});
	}

	/**
	 * Single-row counterpart of bulkInsertDirect: cv is inserted unchanged, on the handler thread.
	 */
	public static void insertDirect(final Context context, final Uri uri, final String subPath,
			final ContentValues cv) {
		getHandler().post(new Runnable() {
			@Override
			public void run() {

				try {
					if (WXProvider.useContentResolver()) {
						context.getContentResolver().insert(Uri.withAppendedPath(uri, subPath), cv);
					} else {
						ensureProvider();
						provider.insert(Uri.withAppendedPath(uri, subPath), cv);
					}
				} catch (Exception e) {
					if(isDebug()){
						throw new RuntimeException(e);
					}else{
						Logger.logException("DataBaseUtils", e);
					}
				}

			}
		});
	}

	/**
	 * The number of rows updated is not reported back to the caller.
	 */
	public static void updateAsync(final Context context, final Uri uri, final String subPath,
			final String selection, final String[] selectionArgs, final ContentValues cv) {
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					if (WXProvider.useContentResolver()) {
						context.getContentResolver().update(Uri.withAppendedPath(uri, subPath), cv, selection,
								selectionArgs);
					} else {
						ensureProvider();
						provider.update(Uri.withAppendedPath(uri, subPath), cv, selection, selectionArgs);
					}
				} catch (Exception e) {
					if(isDebug()){
						throw new RuntimeException(e);
					}else{
						Logger.logException("DataBaseUtils", e);
					}
				}

			}
		});
	}

	/**
	 * entity.getContentValues() is called only when the Runnable runs, so the row reflects the
	 * entity's state at that moment; no _sqlReplace key is added.
	 */
	public static void insertEntityAsync(final Context context, final Uri uri, final String subPath,
			final ContentValuesSource entity) {
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					if (WXProvider.useContentResolver()) {
						context.getContentResolver().insert(Uri.withAppendedPath(uri, subPath),
								entity.getContentValues());
					} else {
						ensureProvider();
						provider.insert(Uri.withAppendedPath(uri, subPath), entity.getContentValues());
					}
				} catch (Exception e) {
					if(isDebug()){
						throw new RuntimeException(e);
					}else{
						Logger.logException("DataBaseUtils", e);
					}
				}

			}
		});
	}

	/**
	 * Converts each source on the handler thread and writes them all with one bulkInsert; an empty
	 * list gives an empty array.
	 */
	public static void bulkInsertEntitiesAsync(final Context context, final Uri uri, final String subPath, final List<ContentValuesSource> entities) {
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					ContentValues[] cv = new ContentValues[entities.size()];
					int size = entities.size();
					for (int i=0; i<size; i++) {
						cv[i] = entities.get(i).getContentValues();
					}
					if (WXProvider.useContentResolver()) {
						context.getContentResolver().bulkInsert(Uri.withAppendedPath(uri, subPath), cv);
					} else {
						ensureProvider();
						provider.bulkInsert(Uri.withAppendedPath(uri, subPath), cv);
					}
				} catch (Exception e) {
					if(isDebug()){
						throw new RuntimeException(e);
					}else{
						Logger.logException("DataBaseUtils", e);
					}
				}

			}
		});
	}

	public static void deleteAsync(final Context context, final Uri uri, final String subPath,
			final String selection, final String[] selectionArgs) {
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					if (WXProvider.useContentResolver()) {
						context.getContentResolver().delete(Uri.withAppendedPath(uri, subPath), selection,
								selectionArgs);
					} else {
						ensureProvider();
						provider.delete(Uri.withAppendedPath(uri, subPath), selection, selectionArgs);
					}
				} catch (Exception e) {
					if(isDebug()){
						throw new RuntimeException(e);
					}else{
						Logger.logException("DataBaseUtils", e);
					}
				}

			}
		});

	}

	// Creates a local provider instance when the content resolver is not used
	private static void ensureProvider() {
		// Only the local-provider mode needs an instance; once one exists, the null check lets
		// later calls reuse it without calling init() again.
		if (!WXProvider.useContentResolver() && provider == null) {
			synchronized (DataBaseUtils.class) {
				provider = new WXProvider();
				provider.init();
			}
		}
	}
}

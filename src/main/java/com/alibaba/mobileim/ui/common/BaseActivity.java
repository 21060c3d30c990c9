/*
 * Base activity for the chat screens. It finishes itself when ACTION_CLEAR_ACTIVITY arrives
 * through the local broadcast manager. It reports page creation time and visible duration through
 * UTWrapper, under the inherited mPageName. It routes most system services through the application
 * context and releases CacheRegistry on every stop. It swaps in ImContext's resources and class
 * loader whenever those are present. The receiver is registered in onCreate and unregistered in
 * onDestroy, so the two must stay paired.
 */
package com.alibaba.mobileim.ui.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.mobileim.ImContext;
import com.alibaba.mobileim.channel.util.Logger;
import com.alibaba.mobileim.channel.util.UTWrapper;
import com.alibaba.mobileim.utility.CacheRegistry;

import java.lang.reflect.Field;

public class BaseActivity extends TBSActivity {
    private static final String TAG = BaseActivity.class.getSimpleName();

    public final static String THIRD_APP_BUNDLE = "third_app_bundle";
    public final static String ACTION_THIRD_APP = "action_thirdApp";

    public static final String ACTION_CLEAR_ACTIVITY = "action_clear_activity";

    private long mStartTime;
    private Handler mHandler = new Handler();
    public final static String ONSAVEINSTANCESTATE = "onSaveInstanceState";


	protected DisplayMetrics getDisplayMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
    } 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mStartTime = SystemClock.elapsedRealtime();
        // The runnable runs when the main thread reaches the posted message, so the reported
        // creation time spans from here to that moment.
        mHandler.post(mGetCreateTimeRunnable);
        mInPageStartTime = SystemClock.elapsedRealtime();

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_CLEAR_ACTIVITY);

	    LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, filter);
	}

	protected String mUrl;
	private long mInPageStartTime;
	@Override
	protected void onResume() {
		super.onResume();
		// Zero means onPause already reported the last visible stretch, so a new one starts here;
		// the first resume keeps the time set in onCreate.
		if(mInPageStartTime == 0){
			mInPageStartTime = SystemClock.elapsedRealtime();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.d(TAG,"onDestroy");

		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
	}

	


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.d(TAG,"onSaveInstanceState");
		if(outState!=null)
			outState.putBoolean(ONSAVEINSTANCESTATE,true);
		super.onSaveInstanceState(outState);
	}


    protected void hideKeyBoard(){
    	View currentFocuseView  = getCurrentFocus();
    	if(currentFocuseView  != null){
    		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow(currentFocuseView .getWindowToken(), 0);
    	}
    }


	public boolean shouldUseApplicationContext() {
		return false;
	}

	@Override
	public Object getSystemService(String name) {
		// Window and search services come from the activity, and the layout inflater does too
		// unless a subclass returns true from shouldUseApplicationContext.
		if (Context.WINDOW_SERVICE.equals(name) || "search".equals(name)) {
			return super.getSystemService(name);
		} else if (!shouldUseApplicationContext()
				&& Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
			return super.getSystemService(name);
		} else {
			// 其余服务统一从ApplicationContext获取
			return getApplicationContext().getSystemService(name);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		CacheRegistry.getInstance().release();
	}

	@Override
	public void onBackPressed() {
        try {
            super.onBackPressed();
        }catch (Exception e){
            e.printStackTrace();
            this.finish();
        }
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_CLEAR_ACTIVITY.equals(action)) {
				BaseActivity.this.finish();
			}
		}
	};

    private Runnable mGetCreateTimeRunnable = new Runnable() {
        public void run() {
            long createTime = SystemClock.elapsedRealtime() - mStartTime;
            UTWrapper.commitEventSafely(mPageName, 65135, false, "switch", mPageName, String.valueOf(createTime), null);
        }
    };

	@Override
	protected void onPause() {
		super.onPause();
		if(mInPageStartTime != 0){
			long duration = SystemClock.elapsedRealtime() - mInPageStartTime;
			String url = mUrl;
			if(url != null){
				// Only the part before the query is reported, so "a/b?x=1" becomes "a/b"; a URL
				// starting with "?" or a null URL is reported unchanged.
				int index = url.indexOf("?");
				if(index > 0){
					url = url.substring(0, index);
				}
			}
			UTWrapper.commitEventSafely(mPageName, 65137, false, url, mPageName, String.valueOf(duration), null);
			// Resetting to zero keeps a later pause without a resume from reporting the same
			// stretch twice.
			mInPageStartTime = 0;
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Resources are swapped before super.attachBaseContext so the activity sees them from the
		// start; a null from ImContext leaves the context untouched.
		replaceResources(newBase, ImContext.getResources());
		super.attachBaseContext(newBase);
	}

	protected void replaceResources(Context context, Resources res) {
		if (res != null) {
			try {
				Class<?> clazz = context.getClass();
				// getDeclaredField searches only the context's own class, so a context class
				// without its own mResources field throws, and the error is logged with the
				// original resources kept.
				Field field = clazz.getDeclaredField("mResources");
				field.setAccessible(true);
				field.set(context, res);
			} catch (Exception e) {
				Logger.e(TAG, "replaceResources failed e=" + e.getMessage());
			}
		}
	}

	@Override
	public ClassLoader getClassLoader() {
		// ImContext's class loader is preferred, and the activity's own loader is used only when
		// that one is null.
		ClassLoader classLoader = ImContext.getClassLoader();
		if (classLoader != null) {
			return classLoader;
		}
		return super.getClassLoader();
	}
}

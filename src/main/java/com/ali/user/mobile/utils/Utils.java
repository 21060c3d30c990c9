/*
 * Static helpers with no shared state: they configure a security SDK, find views and drawables by
 * resource name, measure the status bar, and probe the device for two system properties and for
 * activities answering single-sign-on gateway intents. Each reads what it needs from the Context
 * passed in or from DataProviderFactory.
 */
package com.ali.user.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.app.init.Debuggable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class Utils {

    /**
     * 增加 反病毒能力
     * @param userName
     */
    public static void antiTrojan(String userName){
    	antiTrojan(userName, false);
    }
    
    public static void antiTrojan(String userName, boolean initProductId){
        // Builds the init map: a null userName is sent as "", and an empty one also adds
        // initNoScan.
        Map<String,Object> config = new HashMap<String,Object>();
        config.put("userId", userName != null?userName:"");
        config.put("dailyIndex", 2);
        config.put("onlineIndex", 0);
        config.put("ttid", DataProviderFactory.getDataProvider().getTTID());
        // 如果账号为空，则设置initNoScan
        if(StringUtil.isEmpty(userName)){
        	config.put("initNoScan", true);
        }
        // Env type 1 maps to envMode 2, 2 maps to 1, and any other value to 0.
        config.put("envMode", DataProviderFactory.getDataProvider().getEnvType() == 1 ? 2 : DataProviderFactory.getDataProvider().getEnvType() == 2 ? 1 : 0);
        if(Debuggable.isDebug()) {
        	config.put("debugLog", true);
        }

        com.ali.money.shield.mssdk.api.SecurityManager manager 
                = com.ali.money.shield.mssdk.api.SecurityManager.getInstance(DataProviderFactory.getApplicationContext());
        // init runs on every call, with the application context from DataProviderFactory.
        manager.init(config);
    }
    
    public static View findViewById(View view, Context context,  String resourceID) {
    	if(view == null)
    		return null;
    	String padString = context.getPackageName();
    	// getIdentifier returns 0 when the name is not an id in this package.
    	int id = context.getResources().getIdentifier(resourceID, "id", padString);
    	return view.findViewById(id);
    }
    
    public static Drawable getDrawableById(Context context, String resourceID) {
    	String packageName = context.getPackageName();
    	int id = context.getResources().getIdentifier(resourceID, "drawable", packageName);
    	// A name that does not resolve gives id 0, which getDrawable rejects with
    	// Resources.NotFoundException.
    	Drawable drawable = context.getResources().getDrawable(id);
    	return drawable; 
    }

    public static int getStatusBarHeight(Context context) {  
    	int statusHeight = 0;  
    	// An Activity's visible frame top is taken as the status bar height; a non-Activity
    	// context or a top of 0 falls through to the reflection lookup below, and 0 is returned if
    	// that fails too.
    	if(context instanceof Activity){
    		Activity activity = (Activity) context;
    		Rect rect= new Rect();  
    		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);  
    		statusHeight = rect.top;  
    	}
    	
    	if(statusHeight == 0){
    		try {  
    			Class<?> c = Class.forName("com.android.internal.R$dimen");  
    			Object o = c.newInstance();  
    			Field field = c.getField("status_bar_height");  
    			// The field holds a resource id, which getDimensionPixelSize turns into pixels.
    			int x = Integer.parseInt(field.get(o).toString());  
    			statusHeight = context.getResources().getDimensionPixelSize(x);  
    		} catch (Exception e) {  
    			e.printStackTrace();  
    		}
    	}
    	
    	return statusHeight;  
    }

    public static boolean isYunOS() {
    	String yunOSVersion = null;

    	try {
    		// Reads the hidden SystemProperties class by reflection, trying the second key only if
    		// the first is empty; a non-empty value gives true, and any failure counts as false.
    		Class<?> c = Class.forName("android.os.SystemProperties");
    		Method get = c.getMethod("get", String.class);
    		yunOSVersion = (String) get.invoke(null, "ro.yunos.version");
    		if (TextUtils.isEmpty(yunOSVersion)) {
    			yunOSVersion = (String) get.invoke(null, "ro.yunos.build.version");
    		}
    	} catch (NoSuchMethodException e) {
    	} catch (ClassNotFoundException e) {
    	} catch (Exception e) {
    	}

    	if (TextUtils.isEmpty(yunOSVersion))
    		return false;
    	else
    		return true;
    }

	public static boolean isSupportYunOSSsoV2(Context context) {
		//判断是否支持sso的功能
		String geturl="yunosopen://m.yunos.com/sso?";
		Intent openYunOsIntent = new Intent();
		openYunOsIntent.setAction("com.yunos.open.intent.action.GETWAY");
		openYunOsIntent.setData(Uri.parse(geturl));
		// Supported when at least one activity resolves the gateway action with this URI.
		int size = context.getPackageManager()
				.queryIntentActivities(openYunOsIntent, 0).size();
		if (size > 0) {
			return true;
		}
		return false;
	}

    public static boolean isSupportTBSsoV2(Context context) {
		try {

			PackageManager packageManager = context.getPackageManager();
			// Throws NameNotFoundException if the package is absent, which skips the intent check
			// and returns false.
			packageManager.getPackageInfo("com.taobao.taobao", PackageManager.GET_ACTIVITIES);
			Intent openTaobaoIntent = new Intent();
			//判断是否支持sso的功能
			String geturl="tbopen://m.taobao.com/sso?";
			openTaobaoIntent.setAction("com.taobao.open.intent.action.GETWAY");
			openTaobaoIntent.setData(Uri.parse(geturl));
			if(packageManager.queryIntentActivities(openTaobaoIntent, 0).size() > 0) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (Exception e) {

		}
		return false;
		
    }
    
}

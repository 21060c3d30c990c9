/*
 * Shared base for the app's activities, providing analytics page tracking, a bridge to
 * LocationService, a reusable loading dialog, back-key handling and small dialog and view helpers.
 * Subclasses set UTPageName to have the page reported to the UTAnalytics tracker on resume and
 * pause. Location calls go through controlLocationService, which registers a local broadcast
 * receiver on first use and then sends a start or stop intent to LocationService. Each broadcast
 * updates mLocationDTO and calls the overridable onLocationChanged. onDestroy releases the
 * receiver and dismisses the loading dialog, so overrides must call super.
 */
package com.tmall.mmaster.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.tmall.mmaster.R;
import com.tmall.mmaster.mui.component.loadingview.TMFlexibleLoadingDialog;
import com.tmall.mmaster.net.dto.MsfLocationDTO;
import com.tmall.mmaster.service.LocationService;
import com.tmall.mmaster.util.LogUtils;
import com.tmall.mmaster.util.PermissionUtils;
import com.tmall.mmaster.widget.DialogUtils;
import com.ut.mini.UTAnalytics;

import java.util.List;

public class BaseActivity extends FragmentActivity{
	private final static String TAG = "BaseActivity";
	/**页面UT标识**/
	protected String UTPageName;
	
	public BaseActivity(){
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Only sent when a name is set, which mirrors the pageAppear call in onResume.
		if(UTPageName!=null){
			 UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(this);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(UTPageName!=null){
			UTAnalytics.getInstance().getDefaultTracker().pageAppear(this,UTPageName);
		}
	}
	protected void onDestroy() { 
		super.onDestroy();
		// Clearing the field after unregistering means a repeated onDestroy finds null and does
		// nothing.
		if (mLocationReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocationReceiver);
			mLocationReceiver = null;
		}
		if (progressLoadingDialog != null) {
			progressLoadingDialog.dismiss();
		}
	}

	protected final int UPDATEMSG=501;
	
	private TMFlexibleLoadingDialog progressLoadingDialog;

	/**
	 * Each call starts a new thread. backRun therefore runs off the main thread and must not touch
	 * views directly. Any Exception it throws is logged rather than ending the process.
	 */
	protected void startBackThread() {
		new Thread(){
			public void run() {
				setName("BaseActivity.TempThread");
				try{
					backRun();
				}catch(Exception ex){
					LogUtils.log(TAG, "subthread excption!", ex);
				}
			}
		}.start();
	}
	/**
	 * No-op hook; a subclass overrides it with the work that startBackThread should run.
	 */
	public void backRun(){};
	
	/**
	 * Holds the latest broadcast position and is overwritten field by field on each update.
	 */
	protected MsfLocationDTO mLocationDTO= new MsfLocationDTO();
	private BroadcastReceiver mLocationReceiver;
	/**
	 * A new receiver is registered on every call; the latest one is unregistered in onDestroy;
	 * controlLocationService guards it to one call per activity.
	 */
	public void initLocationService() {
		LocationService.checkPermission(this);
		
		class LocationChangedReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Missing extras read as 0 for the coordinates and null for the city, so a
				// broadcast without them yields (0, 0).
				mLocationDTO.setLatitude(intent.getDoubleExtra("latitude", 0));
				mLocationDTO.setLongitude(intent.getDoubleExtra("longitude", 0));
				mLocationDTO.setCity(intent.getStringExtra("city"));
				// LocalBroadcastManager delivers through the main looper, so overrides of
				// onLocationChanged run on the main thread.
				onLocationChanged();
			}
		}

		mLocationReceiver = new LocationChangedReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(mLocationReceiver,
				new IntentFilter("com.tmall.mmaster.LocationChanged"));
	}
	
	public void onLocationChanged() {
		//TODO sub class can override;
	}

	/**
	 * Set by the first controlLocationService call, whether start or stop, so this path registers
	 * the receiver at most once.
	 */
	private boolean isLocationServiceInit = false;
	public void startLocationService(String trackerName, String userToken) {
		controlLocationService("start", userToken, trackerName);
	}

	public void startLocationService() {
		// Empty strings mean no tracker or token extra is added to the intent.
		startLocationService("", "");
	}

	public void stopLocationService(String tracker) {
		controlLocationService("stop", "", tracker);
	}

	public void stopLocationService() {
		stopLocationService("");
	}

	/**
	 * Both tracker and userToken must be non-null, or length() throws. For example,
	 * stopLocationService() sends only action=stop, because both strings are empty.
	 */
	private void controlLocationService(String action, String userToken, String tracker) {
		if (isLocationServiceInit == false) {
			isLocationServiceInit = true;
			initLocationService();
		}
		Intent intent = new Intent(this, LocationService.class);
		if (tracker.length() > 0) {
			intent.putExtra("tracking", tracker);
		}
		if (userToken.length() > 0) {
			intent.putExtra("userToken", userToken);
		}
		intent.putExtra("action", action);
		startService(intent);
	}
	
	/**
	 * Passes every result to each non-null fragment, including results for requests a fragment did
	 * not start, so each fragment must filter by requestCode.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments != null) {
			for (int i = 0; i < fragments.size(); i++) {
				Fragment fragment = fragments.get(i);
				if (fragment != null) {
					fragment.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}
		
	/**
	 * Back is consumed here and routed to back(). Every other key returns false without calling
	 * super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			result = true;
			break;
		default :
		}

		return result;
	}
	
	/**
	 * 点击返回按钮调用的代码
	 * 可被子类实现的
	 */
	protected void back(){
		// RegisterActivity asks before ending the whole process; every other activity just
		// finishes.
		if(this instanceof RegisterActivity) {
			QuitAppDialog();
		}
		else{
			finish();
		}
	}
	
	/**
	 * Starts without a hasActivity check; the title and target page are fixed here.
	 */
	protected void openSoftwareLicense(){
		Intent  intent = new Intent(BaseActivity.this,MWebActivity.class);
		intent.putExtra("title", "软件许可使用协议");
		intent.putExtra("url", "https://pages.tmall.com/wh/tmall/jz/act/miaomaster");
		startActivity(intent);
	}
	
	protected void confirmCallTel(final String mobile) {
		if(mobile!=null && !mobile.equals("")){
			// An 11-character number is shown in 3-4-4 groups, so 13812345678 is displayed as 138
			// 1234 5678. Other lengths are shown as given, while the dial intent always uses the
			// raw string.
			DialogUtils.showAlertDialog(this,mobile.length()==11?
					mobile.substring(0,3)+" "+mobile.substring(3,7)+" "+mobile.substring(7):mobile,
					getString(R.string.cell_phone_call_title),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//判断权限
					List<String> deniedPermissions =
							PermissionUtils.getDeniedPermissions(BaseActivity.this,new String[]{
							Manifest.permission.CALL_PHONE});
					// If CALL_PHONE is denied, this requests it with code 7631 and does not dial,
					// so the user has to tap again after granting.
					if(deniedPermissions!=null && deniedPermissions.size()>0) {
						PermissionUtils.requestPermissions(BaseActivity.this,deniedPermissions, 7631);
					}
					else{
						// ACTION_CALL places the call directly, without the dialer's confirmation,
						// which is why CALL_PHONE is checked first.
						Intent intent = new Intent( Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
						if(hasActivity(intent)) {
							startActivity(intent);
						}
					}
				}
			});
		}
	}
	
	/**
	 * Confirming kills this process; the System.exit in finally still runs if killProcess throws.
	 */
	public void QuitAppDialog() {
			DialogUtils.showChoiceDialog(this, getString(R.string.exit_md_confirm), null,
					getString(R.string.sure),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								android.os.Process.killProcess(android.os.Process.myPid());
							} catch (Exception e) {
								LogUtils.log(this.getClass().getName(), "", e);
							} finally {
								System.exit(0);
							}
						}
					}, getString(R.string.cancel_label),new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
	}
	
	/**
	 * Prepares the loading dialog without showing it; showProgressBar shows it.
	 */
	protected void initProgressDialog() {
		if (progressLoadingDialog == null) {
			progressLoadingDialog = new TMFlexibleLoadingDialog(this);
		}
	}

	public void showProgressBar() {
        // Created lazily here, so calling initProgressDialog first is not required.
        if (progressLoadingDialog == null) {
        	progressLoadingDialog = new TMFlexibleLoadingDialog(this);
        }
        hideInputKeyboard();
        progressLoadingDialog.show();
	}
	
	/**
	 * Cancels the dialog and drops it, so the next showProgressBar builds a fresh one. An
	 * exception from cancel is ignored.
	 */
	public void hideProgressBar() {
		if (progressLoadingDialog != null) {
			try{
				progressLoadingDialog.cancel();
			}catch (Exception de){
				//do nothing
			}
			progressLoadingDialog = null;
		}
	}
	
	/**
	 * A null result from resolveActivity means startActivity would throw ActivityNotFoundException
	 * for this intent.
	 */
	protected boolean hasActivity(Intent intent){
		 PackageManager packageManager = getPackageManager();
		 return packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
	}
	
	public void hideInputKeyboard() {
		InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = getCurrentFocus();
		// Hiding needs a focused view's window token; with no focused view, nothing happens.
		if (inputMgr.isActive() && (v != null)) {
			inputMgr.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Both the key and the name are the runtime class name, so each subclass gets its own value.
	 */
	public String getPageKey() {
		return this.getClass().getName();
	}

	public String getPageName() {
		return this.getClass().getName();
	}
	
	@TargetApi(14)
	protected void setAlertDialogTitle(AlertDialog dlg,Typeface iconTf){
		// Finds the platform's internal title view by name. If the id is not found, dialogTitle
		// stays null and the title is left unchanged.
		int titleId = getResources().getIdentifier("alertTitle", "id", "android"); 
	    TextView dialogTitle = (TextView) dlg.findViewById(titleId); 
	    if (dialogTitle != null) {
	    	dialogTitle.setTextColor(getResources().getColor(R.color.main_theme_color_dark));
	    	dialogTitle.setTextSize(16.0f);
	    	dialogTitle.getPaint().setFakeBoldText(true);
	    }
	    if(iconTf!=null && dialogTitle != null) {
	    	dialogTitle.setTypeface(iconTf);
	    }
	    int titleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
	    if (progressLoadingDialog != null) {
		    View titleDivider = progressLoadingDialog.findViewById(titleDividerId);
		    if (titleDivider != null) {
		    	titleDivider.setBackgroundColor(getResources().getColor(R.color.main_title_divder_color));
		    }
	    }
	}
	@TargetApi(14)
	protected void setAlertDialogBtnView(AlertDialog dlg,Typeface iconTf){
		// This is a color resource id, which getColor resolves below.
		int darkBlue = android.R.color.holo_blue_dark;
		Button positiveBtn = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
		if (positiveBtn != null) {
			positiveBtn.setTextColor(getResources().getColor(darkBlue));
			if(iconTf!=null) {
				positiveBtn.setTypeface(iconTf);
			}
		}
		Button negativeBtn = dlg.getButton(AlertDialog.BUTTON_NEGATIVE);
		if (negativeBtn != null) {
			negativeBtn.setTextColor(getResources().getColor(darkBlue));
			if(iconTf!=null) {
				negativeBtn.setTypeface(iconTf);
			}
		}
	}
	
	/**
	 * Null or empty text falls back to defaultIfNull, and a null default leaves the current text.
	 * An id that matches no view is ignored.
	 */
	protected void setTextView(int resId, String text, String defaultIfNull) {
		TextView textView = (TextView) findViewById(resId);
		if (textView != null) {
			if (!TextUtils.isEmpty(text)) {
				textView.setText(text);
			} else if(defaultIfNull!=null){
				textView.setText(defaultIfNull);
			}
		}
	}

	protected void setTextView(int resId, String text) {
		// For example, setTextView(id, null) shows "-".
		setTextView(resId, text, "-");
	}
}

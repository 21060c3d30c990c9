/*
 * Shows a splash screen, runs first-launch registration and an app-config check, and then routes
 * the user to the right screen. Everything moves through one Handler: onCreate posts INIT for
 * registration, and onResume re-reads the stored user and calls startBackThread. backRun fetches
 * the config and posts either 501, when it carries upgrade info, or GO. A 501 shows an upgrade
 * dialog. Confirming it posts DOWNLOAD, and cancelling posts GO. Both DOWNLOAD and GO end in
 * launchMainActivity, which starts the next activity no earlier than SPLASH_DISPLAY_TIME after
 * creation and then finishes the splash.
 */
package com.tmall.mmaster.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.taobao.agoo.TaobaoRegister;
import com.taobao.login4android.Login;
import com.tmall.mmaster.R;
import com.tmall.mmaster.application.AppState;
import com.tmall.mmaster.application.MasterApplication;
import com.tmall.mmaster.common.AppConfig;
import com.tmall.mmaster.device.DeviceInfo;
import com.tmall.mmaster.common.db.UserStore;
import com.tmall.mmaster.config.AgooConfig;
import com.tmall.mmaster.login.WangXinLogin;
import com.tmall.mmaster.manager.config.HomecenterConfigManager;
import com.tmall.mmaster.manager.config.mto.HomecenterAppConfigRequest;
import com.tmall.mmaster.manager.config.mto.HomecenterAppConfigResponseData;
import com.tmall.mmaster.mtop.AppUpgradeDTO;
import com.tmall.mmaster.mtop.MsfUserDTO;
import com.tmall.mmaster.service.MMasterDownloadService;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopBuilder;

public class MSplashActivity extends BaseActivity {
	private final static String TAG = "TMSplashActivity";
	/**
	 * Handler message codes. The config result uses the literal 501 instead of a named constant,
	 * so new codes must not clash with it.
	 */
	private static final int GO = 10001;
	private static final int DOWNLOAD = 10002;
	private static final int INIT = 10003;
	/**
	 * Minimum time the splash stays visible, measured from activityCreateTime.
	 */
	private static int SPLASH_DISPLAY_TIME = 1000;// 毫秒

	private MsfUserDTO userDTO;
	private Handler mHandler;
	private ImageView localSplash;
	private long activityCreateTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityCreateTime = System.currentTimeMillis();
		setContentView(R.layout.activity_splash);
		initHandler();
		// Posting INIT defers the registration work until onCreate has returned and the layout is
		// set.
		mHandler.sendEmptyMessage(INIT);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// launchMainActivity reads this snapshot, so it is refreshed on each resume before the
		// config check starts.
		userDTO = UserStore.getUser(this);
		startBackThread();
	}

	/**
	 * The back key is ignored, so the splash can only be left through the routing below.
	 */
	@Override
	public void onBackPressed() {
		// do nothing
	}

	private void initHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INIT:
					try {
						// Sets the mode and debug flags before register, and then registers this
						// device's client id under the application's app key.
						TaobaoRegister.setAgooMode(MasterApplication.application, AgooConfig.mode);
						TaobaoRegister.setDebug(MasterApplication.application, true, false);
						TaobaoRegister.register(MasterApplication.application, MasterApplication.getInstance().getAppKey(), DeviceInfo.getClientId(), 0, 1);
						// With a valid session, the push alias is bound to the user id and the
						// WangXin login runs. Otherwise Login.login(false) is called.
						if (Login.checkSessionValid()) {
							TaobaoRegister.setAlias(MasterApplication.application, Login.getUserId());
							WangXinLogin.login(MasterApplication.application);
						} else {
							Login.login(false);
						}
						// This is reached only if none of the calls above threw. An exception
						// leaves AppState.initialized unchanged.
						AppState.initialized = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// backRun sends this only when getAppupgradeDTO() is non-null, so checkUpdate's
				// early return is a guard.
				case 501: // app config with upgrade info received
					if (msg.obj instanceof HomecenterAppConfigResponseData) {
						checkUpdate((HomecenterAppConfigResponseData) msg.obj);
					}
					break;
				case GO:
					launchMainActivity();

					break;
				case DOWNLOAD:
					if (msg.obj instanceof AppUpgradeDTO) {
						AppUpgradeDTO appupgradeDTO = (AppUpgradeDTO) msg.obj;
						downloadNewVersion(appupgradeDTO.getDownloaUrl(), getString(R.string.app_new_version), appupgradeDTO.getMd5()); // 从服务器下载新版本app
						// The download is handed to a service and routing continues at once,
						// without waiting for it to finish.
						launchMainActivity();
					}
					break;
				}
			}
		};
	}

	private void checkUpdate(final HomecenterAppConfigResponseData info) {
		if (null == info.getAppupgradeDTO()) {
			return;
		}
		final String url = info.getAppupgradeDTO().getDownloaUrl();
		final String md5 = info.getAppupgradeDTO().getMd5();
		String text = info.getAppupgradeDTO().getViewText();
		try {
			// Confirming posts DOWNLOAD with the upgrade DTO rather than downloading here, so the
			// download and the launch both go through the handler.
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(text).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						dialog.dismiss();
						Message message = new Message();
						message.what = DOWNLOAD;
						message.obj = info.getAppupgradeDTO();
						mHandler.sendMessage(message);
					} catch (Exception e) {
						Log.e(getClass().getName(), "", e);
					}
				}
			});
			builder.setCancelable(false);
            // For a forced upgrade there is no cancel button, and the dialog cannot be cancelled,
            // so confirming (DOWNLOAD) is the only way forward.
            if (!info.getAppupgradeDTO().isForce()) {
        		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mHandler.sendEmptyMessage(GO);
					}
				});
            }
			builder.show();
		} catch (Exception e) {
			Log.e("MSplashActivity", "show dialog meet exception", e);
		}
	}

	private void downloadNewVersion(String downloadUrl, String name,
			String md5) {
		try {
			Intent intent = new Intent(this, MMasterDownloadService.class);
			intent.putExtra("downloadType", 1);
			intent.putExtra("name", name);
			intent.putExtra("url", downloadUrl);
			intent.putExtra("md5", md5);
			intent.setPackage(this.getPackageName());
			startService(intent);
		} catch (Throwable t) {
			Log.e("MSplashActitivy", "downloadNewVersion meet exception", t);
		}
	}

	private void launchMainActivity() {
		// Route: VerifyTabActivity if the stored user has a non-empty name and a non-null mobile;
		// otherwise FirstActivity if a saved user exists; otherwise LoginActivity.
		final Intent intent = new Intent();
		if (userDTO.getName() != null && userDTO.getMobile() != null
				&& !"".equals(userDTO.getName())) {// 已经登录的直接到核实页
			intent.setClass(this, VerifyTabActivity.class);
		} else if(UserStore.hasSavedUser(this)){
			intent.setClass(this, FirstActivity.class);
		} else {
			intent.setClass(this, LoginActivity.class);
		}
        long currentTime = System.currentTimeMillis();
        // Example: created at t, called at t+300 gives 700, so the start is delayed 700 ms. Called
        // at t+1200 gives -200, so it starts immediately.
        long needSleep = activityCreateTime + SPLASH_DISPLAY_TIME - currentTime;
        Handler _handler = new Handler();
        if (needSleep > 0) {
        	_handler.postDelayed(new Runnable() {  
                public void run() {  
                	startActivity(intent);  
                    overridePendingTransition(-1, -1);  
                    finish();  
                }  
              }, needSleep);
        } else {
        	startActivity(intent);  
            overridePendingTransition(-1, -1);  
            finish();
        }
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");

	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();

	}

	@Override
	public void backRun() {
		// Declared outside the try so the raw response can still be logged when parsing or later
		// steps fail.
		MtopResponse response = null;
		try {
			HomecenterAppConfigRequest request = new HomecenterAppConfigRequest();
			request.setApp("msf");
			MtopBuilder builder = Mtop.instance(getApplicationContext()).build(request, DeviceInfo.getClientId());
			builder.setConnectionTimeoutMilliSecond(AppConfig.getConnectTimeout());
			builder.setSocketTimeoutMilliSecond(AppConfig.getSocketTimeout());
			builder.reqMethod(MethodEnum.POST);
			// Blocking request with the configured connect and socket timeouts, so it must not run
			// on the main thread.
			response = builder.syncRequest();
			HomecenterAppConfigResponseData data = HomecenterConfigManager.getInstance().parseResponse(response);
			// If parsing yields no data, dereferencing it throws, and the catch falls through to
			// GO like any other failure.
			if (null != data.getAppupgradeDTO()) {
				Message msg = new Message();
				msg.what = 501;
				msg.obj = data;
				mHandler.sendMessage(msg);
				return;
			}
		} catch (Exception e) {
			Log.e("MSplashActivity", "", e);
		}
		if (null != response) {
			Log.w("MSplashActivity", response.toString());
		}
		// Reached when there is no upgrade info or any exception occurred, so the splash always
		// moves on.
		mHandler.sendEmptyMessage(GO);
	}
}

/*
 * Runs the launch screen: it parses deep-link parameters, waits out the phone-state permission
 * request, loads device and stored user data, then does its network work in backRun. backRun
 * initializes login and fetches app config once. Update info becomes message 501 and an update
 * dialog: confirm starts a download and finishes, while cancel re-enters backRun past that step.
 * Otherwise a valid session gets a Taobao auto-login, and go posts GO after the minimum splash
 * time. Login broadcasts can also reach go, and launchMainActivity chooses the next screen from
 * the login flags and the parsed parameters.
 */
package com.tmall.mmaster.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.alibaba.motu.crashreporter.MotuCrashReporter;
import com.taobao.login4android.Login;
import com.taobao.login4android.broadcast.LoginAction;
import com.taobao.login4android.broadcast.LoginBroadcastHelper;
import com.taobao.login4android.constants.LoginStatus;
import com.taobao.login4android.login.DefaultTaobaoAppProvider;
import com.tmall.mmaster.R;
import com.tmall.mmaster.application.MasterApplication;
import com.tmall.mmaster.device.DeviceInfo;
import com.tmall.mmaster.device.session.SessionManager2;
import com.tmall.mmaster.constants.EnvConstants;
import com.tmall.mmaster.net.dto.AppConfigDTO;
import com.tmall.mmaster.net.dto.MsfUserDTO;
import com.tmall.mmaster.net.dto.ResultSdk;
import com.tmall.mmaster.net.model.AppConfigModel;
import com.tmall.mmaster.net.model.MsfLoginService;
import com.tmall.mmaster.service.MMasterDownloadService;
import com.tmall.mmaster.util.LogUtils;
import com.tmall.mmaster.util.PermissionUtils;
import com.tmall.mmaster.widget.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Minimum splash time in milliseconds, measured by go from activityCreateTime.
     */
    private static int SPLASH_DISPLAY_TIME = 1000; // in mill-seconds

    private long activityCreateTime;

    /**
     * Set on the first pass of backRun, so a pass started from the update dialog's cancel button
     * skips login init and the config fetch.
     */
    private boolean checkUpdate = false;

    /**
     * Loaded in doCreate; mobileLogin can only be true when this is non-null, which
     * launchMainActivity relies on when it reads the mobile number.
     */
    private MsfUserDTO mUserDTO;
    private boolean taobaoLogin = false;
    private boolean mobileLogin = false;

    /**
     * Validated deep-link parameters, or null; the key "_" holds the command set by parseCallApp.
     */
    private Map<String, String> callAppParams;

    // all type calls are listed here
    private static List<String> allowedBizTypes = new ArrayList<String>() {
        {
            add("menDian");
        }
    };

    /**
     * GO opens the next screen and DOWNLOAD starts the update; update info arrives under the
     * literal 501.
     */
    private static final int GO = 10001;
    private static final int DOWNLOAD = 10002;
    private Handler mHandler;

    private boolean isReady = false;

    /**
     * Only the first GO opens a screen, since backRun and the login receiver can both call go.
     */
    private boolean launched = false;

    /**
     * Login success runs checkAutoLogin on a new thread so the login service call stays off the UI
     * thread; logout, failure or cancel move straight to go.
     */
    final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                LoginAction action = LoginAction.valueOf(intent.getAction());
                switch (action) {
                    case NOTIFY_LOGIN_SUCCESS:
                        Thread worker = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                checkAutoLogin();
                            }
                        });
                        worker.start();
                        break;
                    case NOTIFY_LOGOUT:
                    case NOTIFY_LOGIN_FAILED:
                    case NOTIFY_LOGIN_CANCEL:
                        go();
                        break;
                    default:
                        break;
                }
            }
        }

    };

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityCreateTime = System.currentTimeMillis();
        setContentView(R.layout.activity_splash);
        UTPageName = "SplashPage";

        LoginBroadcastHelper.registerLoginReceiver(this, loginReceiver);
        initHandler();
        parseCallApp();
        // doCreate waits until the permission is held or its request has been answered.
        if (!PermissionUtils.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            PermissionUtils.requestPermissions(this, Manifest.permission.READ_PHONE_STATE, REQUEST_READ_PHONE_STATE);
        } else {
            doCreate();
        }
    }

    private static final int REQUEST_READ_PHONE_STATE = 0;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is not checked, so startup goes on even when the permission is denied.
        if (requestCode == REQUEST_READ_PHONE_STATE) {
            doCreate();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void doCreate() {
        DeviceInfo.initDeviceInfo(this);
        mUserDTO = SessionManager2.loadUserData(this);
        mobileLogin = (mUserDTO != null && mUserDTO.isMobileLogin());
        startBackThread();
        isReady = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initHandler() {
        // DOWNLOAD finishes this activity without opening another screen.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Map<String, String> updateInfo;
                switch (msg.what) {
                    case 501:
                        updateInfo = (Map<String, String>) msg.obj;
                        checkUpdate(updateInfo);
                        break;
                    case GO:
                        launchMainActivity();
                        break;
                    case DOWNLOAD:
                        updateInfo = (Map<String, String>) msg.obj;
                        downloadNewVersion(updateInfo.get("downloadUrl"), getString(R.string.task_order_list_name), updateInfo.get("md5"));
                        finish();
                        break;
                }
            }
        };
    }

    private void parseCallApp() {
        Intent intent = getIntent();
        if (intent == null)
            return;
        Uri uri = intent.getData();
        if (uri == null)
            return;
        String query = uri.getQuery();
        if (query == null)
            return;
        String[] components = query.split("&");
        callAppParams = new HashMap<>();
        for (String pair : components) {
            int index = pair.indexOf('=');
            // Skips pairs with no '=', an empty key ('=x') or an empty value ('a='); 'a=b=c' gives
            // key 'a' and value 'b=c'. A caller's own "_" is dropped below, so only the host check
            // sets the command.
            if (index <= 0 || index >= pair.length() - 1)
                continue;
            String key = pair.substring(0, index);
            if (!key.equals("_")) {
                callAppParams.put(key, pair.substring(index + 1));
            }
        }
        boolean validParams = true;
        // getHost can return null for a URI with a query, so it is compared null-safely.
        String command = uri.getHost();
        // bizOrderId must parse as a long (a missing one also fails, as Long.valueOf throws on
        // null), serviceCode must be non-empty and bizType must be allowed; e.g.
        // bizOrderId=42&serviceCode=S1&bizType=menDian passes.
        if ("taskDetail".equals(command)) {
            callAppParams.put("_", "menDian");
            try {
                Long.valueOf(callAppParams.get("bizOrderId"));
            } catch (Exception e) {
                validParams = false;
            }
            if (TextUtils.isEmpty(callAppParams.get("serviceCode"))) {
                validParams = false;
            }
            if (!callAppParams.containsKey("bizType") || !allowedBizTypes.contains(callAppParams.get("bizType"))) {
                validParams = false;
            }
        } else if ("identify".equals(command)) {
            callAppParams.put("_", "jc_install");
            // Only the presence of the three keys is required.
            if (!(callAppParams.containsKey("serviceType")
                    && callAppParams.containsKey("outId")
                    && callAppParams.containsKey("tpId"))) {
                validParams = false;
            }
        }
        // Other hosts never set "_", so their parameters are dropped just like invalid ones.
        if (!validParams || !callAppParams.containsKey("_")) {
            callAppParams = null;
        }
    }

    /**
     * Each parameter becomes a "cap_"-prefixed extra (bizOrderId=42 gives cap_bizOrderId="42", and
     * the command also appears as cap__), plus callApp=true and the bare "_" command; nothing is
     * added when callAppParams is null.
     */
    private void passCallAppParams(Intent intent) {
        if (callAppParams != null) {
            for (Map.Entry<String, String> entry : callAppParams.entrySet()) {
                intent.putExtra("cap_" + entry.getKey(), entry.getValue());
            }
            intent.putExtra("callApp", true);
            intent.putExtra("_", callAppParams.get("_"));
        }
    }

    /**
     * Confirm posts DOWNLOAD with the same map; cancel restarts the background work, which now
     * passes over the config step because checkUpdate is already true.
     */
    private void checkUpdate(final Map<String, String> updateInfo) {
        String viewText = updateInfo.get("viewText");
        try {
            DialogUtils.showChoiceDialog(this, viewText, null, "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Message msg = new Message();
                    msg.what = DOWNLOAD;
                    msg.obj = updateInfo;
                    mHandler.sendMessage(msg);
                }
            }, "取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    startBackThread();
                }
            });
        } catch (Exception e) {
            LogUtils.log("SplashActivity", "show dialog meet exception", e);
        }
    }

    private void downloadNewVersion(final String downloadUrl, final String name, String md5) {
        try {
            Intent intent = new Intent(this, MMasterDownloadService.class);
            intent.putExtra("downloadType", 1);
            intent.putExtra("name", name);
            intent.putExtra("url", downloadUrl);
            intent.putExtra("md5", md5);
            intent.setPackage(getPackageName());
            startService(intent);
        } catch (Throwable e) {
            LogUtils.log(TAG, "downloadNewVersion meet exception", e);
        }
    }

    /**
     * Order of choice: Taobao auto-login first, then stored mobile login (menDian and jc_install
     * links open their task screens with the parameters, anything else opens the main tabs), else
     * the login screen, which also receives the parameters. The activity finishes even if
     * hasActivity rejects the intent.
     */
    private void launchMainActivity() {
        if (launched) {
            return;
        }
        launched = true;
        Intent openActivityIntent = new Intent();
        if (taobaoLogin) {
            openActivityIntent.setClass(SplashActivity.this, CarWebActivity.class);
        } else if (mobileLogin) {
            if (callAppParams != null) {
                String command = callAppParams.get("_");
                if (command.equals("menDian") && callAppParams.get("bizType").equals("menDian")) {
                    openActivityIntent.setClass(SplashActivity.this, TaskStoreIdentifyActivity.class);
                    passCallAppParams(openActivityIntent);
                } else if (command.equals("jc_install")) {
                    openActivityIntent.setClass(SplashActivity.this, TaskIdentifyActivity.class);
                    passCallAppParams(openActivityIntent);
                } else {
                    openActivityIntent.setClass(SplashActivity.this, MainTabActivity.class);
                }
            } else {
                openActivityIntent.setClass(SplashActivity.this, MainTabActivity.class);
            }
            MotuCrashReporter.getInstance().setUserNick(mUserDTO.getMobile());
        } else {
            openActivityIntent.setClass(SplashActivity.this, LoginActivity.class);
            passCallAppParams(openActivityIntent);
        }
        if (hasActivity(openActivityIntent)) {
            startActivity(openActivityIntent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        LogUtils.log(TAG, "onDestroy");
        LoginBroadcastHelper.unregisterLoginReceiver(this, loginReceiver);
        super.onDestroy();
    }

    /**
     * Configures the login SDK as a non-Taobao, non-Alipay app; it must run before backRun calls
     * Login.checkSessionValid.
     */
    private void initLogin() {
        DefaultTaobaoAppProvider properties = new DefaultTaobaoAppProvider();
        properties.setAlipayLogin(false);
        properties.setIsTaobaoApp(false);
        Login.init(this, DeviceInfo.getClientId(), MasterApplication.getInstance().getVersionName(), EnvConstants.getLoginEnvType(), null, properties);
        LoginStatus.init(getApplicationContext());
    }

    @Override
    public void backRun() {
        //启动后台线程检查更新和直接登录
        if (!checkUpdate) {
            initLogin();
            checkUpdate = true;
            // Success with update info ends this pass at the prompt; a failed fetch or no update
            // info falls through to the session check.
            ResultSdk<AppConfigDTO> appConfigSdk = AppConfigModel.getInstance().getAppConfig();
            if (appConfigSdk.isSuccess()) {
                Map<String, String> updateInfo = appConfigSdk.getObject().getUpdateInfo();
                if (updateInfo != null) {
                    Message msg = new Message();
                    msg.what = 501;
                    msg.obj = updateInfo;
                    mHandler.sendMessage(msg);
                    return;
                }
            }
        }
        // checkAutoLogin runs synchronously here, so taobaoLogin is set before go schedules the
        // launch.
        if (Login.checkSessionValid()) {
            checkAutoLogin();
        }
        go();
    }

    /**
     * Logs in with an auto-login user carrying the client id as ttid and DeviceInfo.getImei as
     * device id; success sets taobaoLogin and saves the returned user, failure logs the SDK out.
     */
    private void checkAutoLogin() {
        MsfUserDTO userDTO = new MsfUserDTO();
        userDTO.autoLogin();
        userDTO.setTtid(DeviceInfo.getClientId());
        userDTO.setDeviceId(DeviceInfo.getImei());

        ResultSdk<MsfUserDTO> resultSdk = MsfLoginService.getInstance().taobaoLogin(userDTO);
        if (resultSdk.isSuccess()) {
            taobaoLogin = true;        //自动使用taobao登陆进去
            SessionManager2.saveUserData(resultSdk.getObject(), this);
        } else {
            Login.logout();
        }
    }

    /**
     * Waits out the rest of the splash time: created at 10000 ms and called at 10300 ms gives
     * 10000 + 1000 - 10300 = 700 ms; called at 11500 ms, the negative result becomes 0.
     */
    private void go() {
        long wait = activityCreateTime + SPLASH_DISPLAY_TIME - System.currentTimeMillis();
        mHandler.sendEmptyMessageDelayed(GO, wait <= 0 ? 0 : wait);
    }
}

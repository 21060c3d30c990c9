/*
 * Runs a verification that needs no verification code: the user attaches photos, the device
 * location is required, and a receiver mobile is required when the launching intent brings no task
 * id. onCreate loads the user, builds the views and the Handler, and registers a login receiver.
 * onStart starts the back thread, and backRun posts the real-name certification result to the
 * Handler as CHECKCERTIFIED. A failed check leads to the help page, to a Taobao login whose
 * success broadcast triggers bindTaobaoCertified, or to closing the screen. Submitting builds an
 * MsfIdentifyDTO for IdentifyTask, whose reply comes back as message 2100 and may ask for a
 * service type, which resubmits the request.
 */
package com.tmall.mmaster.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.login4android.Login;
import com.taobao.login4android.broadcast.LoginAction;
import com.taobao.login4android.broadcast.LoginBroadcastHelper;
import com.tmall.mmaster.R;
import com.tmall.mmaster.adapter.UploadImgGridViewAdapter;
import com.tmall.mmaster.device.DeviceInfo;
import com.tmall.mmaster.device.session.SessionManager2;
import com.tmall.mmaster.util.LogUtils;
import com.tmall.mmaster.util.NetUtils;
import com.tmall.mmaster.net.task.IdentifyTask;
import com.tmall.mmaster.net.dto.MsfIdentifyDTO;
import com.tmall.mmaster.net.dto.MsfUserDTO;
import com.tmall.mmaster.net.dto.ResultSdk;
import com.tmall.mmaster.net.model.MsfTaskService;
import com.tmall.mmaster.widget.DialogUtils;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 无核销码
 */
public class NoIdentifyCodeActivity extends BaseActivity {

    private static final String TAG = NoIdentifyCodeActivity.class.getSimpleName();

    /**
     * Message code for the certification result posted by backRun; LOGIN_SUCCESS and LOGIN_FAILURE
     * are further codes handled by the same Handler.
     */
    private final int CHECKCERTIFIED = 91000;

    private final int LOGIN_SUCCESS = 91009;
    private final int LOGIN_FAILURE = 91010;

    private Handler mHandler; //handle class
    private MsfUserDTO mUserDTO; //用户信息
    /**
     * Stays null when the intent has no taskId extra; null and 0 both mean no task, which makes
     * the receiver mobile mandatory and shows its input row.
     */
    private Long mTaskId; //任务ID
    /**
     * Null until choose() fills it from a 339 reply; once set, it is sent with every later
     * submission, including taps on the verify button.
     */
    private Integer mServiceType; //服务类型

    private Typeface typeface; //view 资源文件

    /**
     * Maps each service-type label to its code in server order; items holds the same labels as an
     * array for the choice dialog, so an index picked in the dialog finds its code through items.
     */
    private LinkedHashMap<String,Integer> serviceTypeKV;
    private String[] items = null;


    private UploadImgGridViewAdapter uploadImgGridViewAdapter;

    private GridView gridView; //上传大图
    private View showscannerlayout;
    private EditText order_et; //订单号
    private EditText mobile_et; //输入手机号
    private View r_mobile_view;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_noidentify);

        Intent intent = getIntent();
        // The default 0 is only returned when the extra exists but has another type; later checks
        // treat 0 the same as null.
        if (intent != null && intent.hasExtra("taskId")) {
            mTaskId = intent.getLongExtra("taskId", 0L);
        }

        // The icon font must be loaded before initTitleView, which applies it to the back button.
        typeface = Typeface.createFromAsset(this.getAssets(), "tae_sdk_plugins/msficonfont.ttf");
        mUserDTO = SessionManager2.loadUserData(this);

        initTitleView();
        initBodyView();

        // The Handler is created on the main thread here, so handleMessage runs there; it must
        // exist before onStart starts the back thread, because backRun posts to it.
        initHandler();

        startLocationService();

        // 注册广播接收器
        LoginBroadcastHelper.registerLoginReceiver(this, taobaoLoginReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        startBackThread();
    }

    @Override
    protected void onDestroy() {
        // After the superclass, the login receiver registered in onCreate is removed and the
        // location service started in onCreate is stopped.
        super.onDestroy();
        // 取消注册
        LoginBroadcastHelper.unregisterLoginReceiver(this, taobaoLoginReceiver);
        stopLocationService();
    }

    private void initHandler() {
        mHandler = new Handler() {
            public void handleMessage(Message msg) {

                // A successful result shows nothing and leaves the screen usable. Code 354 offers
                // the help page or closing; the handling of 353 depends on the local Taobao
                // session; any other failure shows the server message and closes on confirm.
                if (msg.what == CHECKCERTIFIED) {

					/*
				 	 * 354  没有通过实名认证;
				 	 * 353  没有绑定淘宝账号
					 */

                    ResultSdk result = (ResultSdk) msg.obj;
                    if (!result.isSuccess()) {
                        if (result.is("354")) //没有通过支付宝实名认证
                        {
                            DialogUtils.showChoiceDialog(NoIdentifyCodeActivity.this, "您还未通过支付宝实名认证", null, "查看如何实名认证",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            gotoHowIdentifyPage(NoIdentifyCodeActivity.this);
                                        }
                                    }, "返回", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            back();
                                            finish();
                                        }
                                    });
                        } else if (result.is("353")) //没有绑定或没有有效的淘宝绑定账号
                        {
                            // Without a valid Taobao session the user is sent to
                            // TaobaoLoginActivity, and the bind runs when the login receiver gets
                            // NOTIFY_LOGIN_SUCCESS; the progress bar shown here is hidden by the
                            // dialog buttons in bindTaobaoCertified.
                            if (!Login.checkSessionValid()) //没有有效的淘宝登录
                            {
                                DialogUtils.showChoiceDialog(NoIdentifyCodeActivity.this, "您还没有进行实名认证，进行实名认证才能使用地理位置核销功能",  null,
                                        "去实名认证", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                showProgressBar();
                                                new Thread() {
                                                    public void run() {
                                                        Intent intent = new Intent(NoIdentifyCodeActivity.this, TaobaoLoginActivity.class);
                                                        if (hasActivity(intent)) startActivity(intent);
                                                    }
                                                }.start();
                                            }
                                        }, "返回", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                back();
                                                finish();
                                            }
                                        });

                            } else // 淘宝登录有效
                            {
                                // A session is already valid, so the bind is tried at once without
                                // a login.
                                bindTaobaoCertified();
                            }

                        } else
                        {
                            DialogUtils.showAlertDialog(NoIdentifyCodeActivity.this, result.getErrorMessage(), "确认",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            back();
                                            finish();
                                        }
                                    });
                        }
                    }

                } else if (msg.what == LOGIN_SUCCESS) {

                    // Takes the same bind path as the login broadcast; LOGIN_FAILURE instead
                    // closes the screen after its alert.
                    bindTaobaoCertified();

                } else if (msg.what == LOGIN_FAILURE) {

                    DialogUtils.showAlertDialog(NoIdentifyCodeActivity.this, "绑定淘宝账号失败", "确认",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    back();
                                    finish();
                                }
                            });
                }
                else if(msg.what == 2100)
                {
                    // Reply of the IdentifyTask started in verifyBySericeType. Success only
                    // dismisses and calls back(); 311 opens LoginActivity; 313 shows the scanner
                    // layout with a long toast (duration 1 is Toast.LENGTH_LONG); 339 carries a
                    // JSON list of service types for choose(); anything else shows the message.
                    ResultSdk result = (ResultSdk) msg.obj;
                    if(result.isSuccess())
                    {
                        //核销成功
                        DialogUtils.showAlertDialog(NoIdentifyCodeActivity.this, "核销成功",  "确认", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                back();
                            }
                        });

                    }else if(result.is("311"))
                    {
                        DialogUtils.showAlertDialog(NoIdentifyCodeActivity.this, result.getErrorMessage(), "确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(NoIdentifyCodeActivity.this, LoginActivity.class);
                                        if (hasActivity(intent)) startActivity(intent);
                                    }
                                });

                    }else if(result.is("313"))
                    {
                        showscannerlayout.setVisibility(View.VISIBLE);
                        Toast.makeText(NoIdentifyCodeActivity.this, result.getErrorMessage(), 1).show();

                    }
                    else if(result.is("339"))
                    {
                        choose((String)result.getObject());
                    }
                    else
                    {
                        DialogUtils.showAlertDialog(NoIdentifyCodeActivity.this, result.getErrorMessage());
                    }
                    // Every 2100 reply hides the progress bar shown before the request, whatever
                    // branch ran; for 339 it is hidden while the choice dialog stays open.
                    hideProgressBar();
                }
            }
        };
    }


    private void initBodyView() {

        gridView = (GridView) findViewById(R.id.gridview);

        uploadImgGridViewAdapter = new UploadImgGridViewAdapter(this, true);

        gridView.setAdapter(uploadImgGridViewAdapter);
        // The adapter starts with one item holding a null path and a null uri, added before any
        // photo is picked; photos from request 2001 are appended after it.
        uploadImgGridViewAdapter.addItem(null, null);
        uploadImgGridViewAdapter.notifyDataSetChanged();

        showscannerlayout = (View) findViewById(R.id.showscannerlayout);
        // Hidden until a 313 reply makes it visible.
        showscannerlayout.setVisibility(View.GONE);

        order_et = (EditText)findViewById(R.id.order_et);
        mobile_et = (EditText)findViewById(R.id.mobile_et);

        r_mobile_view = (View)findViewById(R.id.r_mobile_view);
        // The mobile row is shown only when there is no task, which matches the check in
        // verifyBySericeType.
        if(mTaskId==null || mTaskId.longValue() == 0L)
        {
            // 收货人手机号是必选项
            r_mobile_view.setVisibility(View.VISIBLE);
        }else
        {
            r_mobile_view.setVisibility(View.GONE);
        }

    }

    private void initTitleView() {

        // The back button uses the icon font and calls back() without finish(), unlike the error
        // dialogs.
        Button backBtn = (Button) findViewById(R.id.icon_left_btn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setTypeface(typeface);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        TextView title = (TextView) findViewById(R.id.title_tv);
        title.setText(R.string.privilege_uncode);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK replies are handled: request 2001 returns a picked photo path and uri,
        // and 2002 returns the index of a photo to remove.
        if(resultCode == RESULT_OK )
        {
            if( 2001 == requestCode)
            {
                String filePath = data.getStringExtra("object");
                if( filePath != null)
                {
                    Uri uri = data.getParcelableExtra("uri");
                    uploadImgGridViewAdapter.addItem(filePath, uri);
                    uploadImgGridViewAdapter.notifyDataSetChanged();

                }
            }
            else if( 2002 == requestCode )
            {
                int index = data.getIntExtra("removeImgIndex", -1);
                // The default -1 and any index outside the current count are ignored; for example,
                // index 3 with 3 items does nothing.
                if( index >= 0 && index < uploadImgGridViewAdapter.getCount() )
                {
                    uploadImgGridViewAdapter.removeItem(index);
                    uploadImgGridViewAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    public void verify(View v) {

        // Uses the service type a previous choose() left, or null on the first try, in which case
        // no type is sent.
        verifyBySericeType(mServiceType);
    }


    public void verifyBySericeType(Integer isrv_type) {
        // Checks run in order, and the first one that fails shows a toast and returns without
        // sending: network, at least one photo, a location with nonzero latitude and longitude,
        // then the receiver mobile when there is no task. Order id and service type are optional.
        if (!NetUtils.isNetworkConnected(NoIdentifyCodeActivity.this)) {
            DialogUtils.showToast(NoIdentifyCodeActivity.this, "需要连接网络才可以使用");
            return;
        }
        List<String> filePath = uploadImgGridViewAdapter.getItems();
        if (filePath == null || filePath.size() == 0) {
            DialogUtils.showToast(NoIdentifyCodeActivity.this, "至少需要一张照片");
            return;
        }
        MsfIdentifyDTO msfIdentifyDTO = new MsfIdentifyDTO();

        if (mLocationDTO != null) {
            msfIdentifyDTO.setIdentifyLatitude(mLocationDTO.getLatitude());
            msfIdentifyDTO.setIdentifyLongitude(mLocationDTO.getLongitude());

            // A zero in either coordinate counts as no fix; for example, latitude 31.2 with
            // longitude 0 is refused just like a missing location.
            if( msfIdentifyDTO.getIdentifyLatitude() == 0 || msfIdentifyDTO.getIdentifyLongitude() == 0)
            {
                DialogUtils.showToast(NoIdentifyCodeActivity.this, "无法定位，请使用核销码核销");
                return;
            }

        } else {
            DialogUtils.showToast(NoIdentifyCodeActivity.this, "无法定位，请使用核销码核销");
            return;
        }

        if(mTaskId == null || mTaskId.longValue() == 0L)
        {
            // 收货人手机号是必选项
            String mobile = mobile_et.getText().toString().trim();
            if(TextUtils.isEmpty(mobile)){
                DialogUtils.showToast(NoIdentifyCodeActivity.this, "收货人手机号码不能为空");
                return;
            }
            // The trimmed text must parse as a Long, and inner spaces fail, so " 13800138000 "
            // passes but "138 0013 8000" is rejected.
            try{
                Long l = Long.valueOf(mobile);
                shmobile = l ;
            }catch(Exception ex)
            {
                DialogUtils.showToast(NoIdentifyCodeActivity.this, "请输入合法的手机号");
                return;
            }
            msfIdentifyDTO.setMobile(shmobile);
        }else
        {
            // With a task, the task id is sent instead of a mobile, and the mobile field is
            // ignored.
            msfIdentifyDTO.setHexiaoTaskId(mTaskId);
        }

        //输入orderid
        try{
            // Blank or non-numeric input sets orderId to null, so no order id is sent.
            orderId=Long.valueOf(order_et.getText().toString().trim());
        }catch(Exception ex)
        {
            orderId = null;
        }

        if(orderId != null)
        {
            msfIdentifyDTO.setOrderId(orderId);
        }



        if(isrv_type != null )
        {
            msfIdentifyDTO.setServiceType(isrv_type);
        }

        try {
            // The account mobile must be all digits; if parsing fails, the exception is swallowed
            // and the request goes out without it.
            msfIdentifyDTO.setIdentifyUserMobile(Long.valueOf(mUserDTO.getMobile())); // 这里的 mobile 是核销人员分配的帐号 ， 必须为全数字
        } catch (Exception ex) {
        }

        // The client id fills both ttid and identifySource, and imgUrls gets the adapter's item
        // list as returned.
        msfIdentifyDTO.setTtid(DeviceInfo.getClientId());
        msfIdentifyDTO.setDeviceId(DeviceInfo.getImei());
        msfIdentifyDTO.setIdentifySource(DeviceInfo.getClientId());
        msfIdentifyDTO.setImgUrls(filePath);

        //发送核销请求
        showProgressBar();
        // IdentifyTask posts its reply to mHandler as message 2100, whose handling also hides the
        // progress bar shown just before.
        new IdentifyTask(mHandler, 2100).execute(msfIdentifyDTO);


    }

    /**
     * Last parsed receiver mobile and order id; each submission that reaches them overwrites them.
     */
    private Long shmobile;
    private Long orderId;

    /**
     * serviceTypeStr is a JSON array of objects, each with a label under v and an integer code
     * under k. For example, [{"k":1,"v":"A"},{"k":2,"v":"B"}] gives items A and B and preselects
     * code 1.
     */
    private void choose(String serviceTypeStr)
    {
        JSONArray array = JSON.parseArray(serviceTypeStr);
        serviceTypeKV = new LinkedHashMap<String,Integer>();
        for(int i=0;i<array.size();i++)
        {
            JSONObject object = (JSONObject)array.get(i);
            serviceTypeKV.put(object.getString("v"), object.getIntValue("k"));
        }
        // The LinkedHashMap keeps the array's order, so items lines up with the dialog indexes. A
        // repeated label keeps its first position but takes the later code, which leaves fewer
        // items than entries.
        items = new String[serviceTypeKV.size()];
        items = serviceTypeKV.keySet().toArray(items);
        // The first label's code becomes the default, matching the dialog's preselected index 0;
        // at least one entry is needed here.
        mServiceType = serviceTypeKV.get(items[0]);

        AlertDialog.Builder builder = DialogUtils.createBuilder(this, true);
        builder.setTitle("请选择核销类型");
        //    设置一个单项选择下拉框，默认选中第一项
        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Picking B in the example sets mServiceType to 2; the dialog stays open until the
                // positive button is pressed.
                mServiceType = serviceTypeKV.get(items[which]);
                LogUtils.log(TAG, "items:" + items + " serviceType:" + mServiceType + " serviceTypeKV:" + serviceTypeKV);
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Confirming resends the whole request with the chosen type and repeats every
                // check in verifyBySericeType.
                verifyBySericeType(mServiceType);
            }
        });
        builder.show();
    }

    @Override
    public void backRun()
    {
    /*
	 * 354  没有通过支付宝实名认证;
	 * 353  没有绑定淘宝账号
	 */

        //检查是否完成了实名认证,且绑定淘宝帐号
        ResultSdk result = MsfTaskService.getInstance().checkCertified(mUserDTO);

        //存入状态
        Message message = new Message();
        // The check's outcome goes to the Handler as CHECKCERTIFIED, so the dialogs it leads to
        // are built on the main thread.
        message.what = CHECKCERTIFIED;
        message.obj = result;
        mHandler.sendMessage(message);

    }

    //功能: 用当前淘宝登录信息绑定实名认证账号
    public void bindTaobaoCertified() {

        // The bind call runs on a worker thread, as backRun's check does, and the dialogs are
        // built back on the UI thread.
        new Thread() {
            public void run() {
                try {
                    // If the session is not valid, nothing happens: no bind, no dialog, and the
                    // progress bar stays as it was.
                    if (Login.checkSessionValid()) //如果有效，则从服务端获取登录后的 Session信息
                    {

                        String nick;
                        String userId;
                        try {
                            // A non-numeric user id is swallowed and the DTO keeps its previous
                            // Taobao id; the nick is copied either way.
                            userId = Login.getUserId();
                            mUserDTO.setTaobaoId(Long.valueOf(userId));
                        } catch (Exception ex) {
                        }

                        nick = Login.getNick();

                        mUserDTO.setTaobaoNick(nick);

                        final ResultSdk result = MsfTaskService.getInstance().bindTaobaoCertified(mUserDTO);
                        // logout is called right after the bind call, on success and failure
                        // alike.
                        Login.logout();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Failures close the screen from the dialog, and 354 also offers
                                // the help page; success keeps the screen open for location
                                // verification.
                                if (!result.isSuccess()) {
                                    if (result.is("354")) //没有通过支付宝实名认证
                                    {
                                        DialogUtils.showChoiceDialog(NoIdentifyCodeActivity.this, "您还未通过支付宝实名认证", null, "查看如何认证", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                gotoHowIdentifyPage(NoIdentifyCodeActivity.this);
                                            }
                                        }, "返回", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                back();
                                                hideProgressBar();
                                                finish();
                                            }
                                        });
                                    } else {
                                        DialogUtils.showAlertDialog(NoIdentifyCodeActivity.this, result.getErrorMessage(), "确定", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                back();
                                                hideProgressBar();
                                                finish();
                                            }
                                        });
                                    }

                                } else //成功绑定淘宝实名认证, 可以直接使用核销功能
                                {
                                    DialogUtils.showAlertDialog(NoIdentifyCodeActivity.this, "恭喜您完成支付宝实名认证", "使用地理位置核销", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            hideProgressBar();
                                            dialog.dismiss();
                                        }
                                    });
                                }
                            }
                        });
                    }
                } catch (Exception ex) {
                    // Any exception in the lookup or the bind is logged and reported with an alert
                    // that closes the screen on confirm.
                    LogUtils.log(TAG, "", ex);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            DialogUtils.showAlertDialog(NoIdentifyCodeActivity.this, "绑定账号时发生错误,请检查账号状态", "确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    back();
                                    finish();
                                }
                            });
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * 如何实名认证页面
     */
    private void gotoHowIdentifyPage(Activity fromActivity) {
        // The help page opens in MWebActivity with a title and url, and then back() runs and the
        // given activity finishes, so leaving the page does not return here.
        Intent intent = new Intent(fromActivity, MWebActivity.class);
        intent.putExtra("title", "如何实名认证");
        intent.putExtra("url",
                "https://help.example/wow/jz/act/helpshiming");
        startActivity(intent);
        back();
        fromActivity.finish();
    }

    // 淘宝登录成功后绑定实名认证账号
    private BroadcastReceiver taobaoLoginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // valueOf needs the action string to equal a LoginAction constant name, or it
                // throws IllegalArgumentException; only NOTIFY_LOGIN_SUCCESS starts the bind.
                LoginAction action = LoginAction.valueOf(intent.getAction());
                switch (action) {
                    case NOTIFY_LOGIN_SUCCESS: // 登录成功
                        bindTaobaoCertified();
                        break;
                    default:
                        break;
                }
            }
        }
    };

}

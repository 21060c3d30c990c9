/*
 * Lets a signed-in user edit their name, company and picture, and sends the edit off the UI
 * thread. onCreate loads the saved user into the form. Tapping the picture opens PicDialogActivity
 * with cropping requested, and its result stores the returned "object" string and previews the
 * image. registerDone checks the network and the name, copies the form values, device identifiers
 * and any known city into userDTO, shows progress and starts the background thread. backRun sends
 * the update and posts its ResultSdk to mHandler: on success the DTO is saved locally and the
 * activity finishes, otherwise the error is shown as a toast.
 */
package com.tmall.mmaster.activity;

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
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.taobao.login4android.Login;
import com.tmall.mmaster.R;
import com.tmall.mmaster.device.session.SessionManager2;
import com.tmall.mmaster.device.DeviceInfo;
import com.tmall.mmaster.util.LogUtils;
import com.tmall.mmaster.util.NetUtils;
import com.tmall.mmaster.dialog.PicDialogActivity;
import com.tmall.mmaster.net.dto.MsfUserDTO;
import com.tmall.mmaster.net.dto.ResultSdk;
import com.tmall.mmaster.net.model.RegisterModel;
import com.tmall.mmaster.widget.DialogUtils;

public class ModUserActivity extends BaseActivity {

    private final String TAG = ModUserActivity.class.getSimpleName();

    private SimpleDraweeView circle_img;
    private View face_circle;
    private EditText name, comp;
    /**
     * Loaded once in initBodyView and changed in place by registerDone and backRun; this same
     * instance is what gets saved on success.
     */
    private MsfUserDTO userDTO;

    /**
     * Message code that links the background update result to its case in handleMessage.
     */
    private final int PRREGISTER = 201;

    /**
     * Created in onCreate on the main thread, so handleMessage runs there and may touch views and
     * finish the activity.
     */
    private Handler mHandler;

    private Typeface typeface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mod_user);

        typeface = LogUtils.loadIconFont(this);
        UTPageName = "ModUserPage";

        initTitleView();
        initBodyView();
        initHandler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location updates start on every resume but stop only in onDestroy, so pausing does not
        // stop them; registerDone reads mLocationDTO for the city.
        startLocationService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLocationService();
    }

    @Override
    protected void back() {
        super.back();
    }

    private void initTitleView() {
        Button btnBack = (Button) findViewById(R.id.navbtn);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setTypeface(typeface);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        TextView textView = (TextView) findViewById(R.id.title);
        textView.setText(R.string.title_find_pass);

        // The right-hand title button runs the logout flow: after confirmation it clears the login
        // and the stored user, opens LoginActivity if it can be resolved, and always finishes this
        // screen.
        Button btnLogOut = (Button) findViewById(R.id.closeBtn);
        btnLogOut.setText(R.string.next);
        btnLogOut.setTypeface(typeface);
        btnLogOut.setVisibility(View.VISIBLE);

        btnLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showConfirmDialog(ModUserActivity.this, "您确定要退出登录吗？", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Login.logout();
                        SessionManager2.clearUserData(ModUserActivity.this);
                        dialog.dismiss();

                        Intent intent = new Intent();
                        intent.setClass(ModUserActivity.this, LoginActivity.class);
                        if (hasActivity(intent)) {
                            startActivity(intent);
                        }
                        finish();
                    }
                });
            }
        });
    }

    private void initBodyView() {
        ((TextView) findViewById(R.id.name_icon)).setTypeface(typeface);
        name = (EditText) findViewById(R.id.mod_user_name);
        comp = (EditText) findViewById(R.id.mod_user_comp);

        // One listener serves both the picture and its placeholder layout, so either opens the
        // picker. Request code 2000 is matched again in onActivityResult.
        View.OnClickListener picClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ModUserActivity.this, PicDialogActivity.class);
                intent.putExtra("openCrop", true);
                if (hasActivity(intent)) {
                    startActivityForResult(intent, 2000);
                }
            }
        };

        circle_img = (SimpleDraweeView) findViewById(R.id.user_img);
        // The image starts hidden and swaps with the placeholder only when a picture URI is
        // available.
        circle_img.setVisibility(View.GONE);
        circle_img.setFocusable(true);
        circle_img.setClickable(true);
        // Gaining focus triggers a click, so moving focus onto the view with keys opens the picker
        // without a separate press.
        circle_img.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (focus) {
                    view.performClick();
                }
            }
        });
        circle_img.setOnClickListener(picClickListener);

        face_circle = findViewById(R.id.user_img_layout);
        face_circle.setFocusable(true);
        face_circle.setClickable(true);
        face_circle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (focus) {
                    view.performClick();
                }
            }
        });
        face_circle.setOnClickListener(picClickListener);

        // A null record leaves the form untouched. Empty name or company values are skipped so
        // they don't overwrite the fields' initial text.
        userDTO = SessionManager2.loadUserData(this);
        if (userDTO != null) {
            if (!TextUtils.isEmpty(userDTO.getName()))
                name.setText(userDTO.getName());

            if (!TextUtils.isEmpty(userDTO.getCompanyName()))
                comp.setText(userDTO.getCompanyName());

            Uri uri = userDTO.getImgUri(100);
            if (uri != null) {
                circle_img.setImageURI(uri);
                circle_img.setVisibility(View.VISIBLE);
                face_circle.setVisibility(View.GONE);
            }
        }
    }


    public void initHandler() {
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case PRREGISTER:
                        // The progress bar is hidden before the result is checked, so it closes
                        // even when obj is not a ResultSdk.
                        hideProgressBar();
                        if (msg.obj instanceof ResultSdk) {
                            ResultSdk<String> msfResult = (ResultSdk<String>) msg.obj;
                            if (msfResult.isSuccess()) {
                                // By now userDTO holds the edited fields from registerDone and any
                                // new picture from backRun, so the locally saved copy matches what
                                // was sent.
                                SessionManager2.saveUserData(userDTO, ModUserActivity.this);
                                finish();
                            } else {
                                DialogUtils.showToast(ModUserActivity.this, msfResult.getErrorMessage());
                            }
                        }
                        break;
                }
            }
        };

    }

    //PicDialogActivity回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Canceled results leave both imgObject and the preview unchanged.
        if (resultCode == RESULT_OK) {
            if (2000 == requestCode) {
                // The "object" extra is kept for backRun. If no "uri" comes back, the placeholder
                // is shown again, but imgObject still holds the new value and will be sent.
                imgObject = data.getStringExtra("object");
                Uri localUri = data.getParcelableExtra("uri");
                if (localUri != null) {
                    circle_img.setVisibility(View.VISIBLE);
                    circle_img.setImageURI(localUri);
                    face_circle.setVisibility(View.GONE);
                } else {
                    circle_img.setVisibility(View.GONE);
                    face_circle.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Null until a picture is picked; while it stays null, backRun sends the DTO's existing
     * picture URL.
     */
    private String imgObject = null;

    @Override
    public void backRun() {
        // Sends the update through RegisterModel and posts the result as a PRREGISTER message
        // instead of changing views here; handleMessage does the UI work on the main thread.
        if (imgObject != null) {
            userDTO.setPicUrl(imgObject);
        }
        ResultSdk<String> result = RegisterModel.getInstance().updateUser(userDTO);
        Message msg = new Message();
        msg.what = PRREGISTER;
        msg.obj = result;
        mHandler.sendMessage(msg);
    }


    /**
     * The checks run in order: network first, then a trimmed, non-empty name. Either failure shows
     * a toast and sends nothing. For example, "  abc  " is stored as "abc", and an empty company
     * is allowed.
     */
    public void registerDone(View v) {
        if (!NetUtils.isNetworkConnected(this)) {
            Toast.makeText(this, "需要连接网络才可以使用哦。", Toast.LENGTH_SHORT).show();
        } else {
            String nameStr = name.getText().toString().trim();
            if (TextUtils.isEmpty(nameStr)) {
                Toast.makeText(this, "请输入姓名。", Toast.LENGTH_SHORT).show();
            } else {
                userDTO.setName(nameStr);
                userDTO.setCompanyName(comp.getText().toString().trim());

                userDTO.setDeviceId(DeviceInfo.getImei());
                userDTO.setMobileCardId(DeviceInfo.getImsi());

                // The city changes only when a location result exists; otherwise the DTO keeps its
                // previous city.
                if (mLocationDTO != null) {
                    userDTO.setCityName(mLocationDTO.getCity());
                }


                // The progress bar shown here is hidden in handleMessage when the PRREGISTER
                // result arrives.
                showProgressBar();
                startBackThread();
            }
        }
    }

}

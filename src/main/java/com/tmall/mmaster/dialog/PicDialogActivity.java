/*
 * Lets the user pick a gallery image or take a photo, optionally crops it square, uploads it and
 * returns the upload result to the caller. A tap or focus on a button calls gallery() or camera().
 * Each checks runtime permissions first, requests any missing ones, and retries from
 * onRequestPermissionsResult once all are granted. The image Uri is kept in photoUri, and
 * onActivityResult routes it through resultUri to crop() or upload(). UploadTask reports back
 * through the handler with message code 2200. photoUri is the state shared across these steps and
 * is saved across activity recreation.
 */
package com.tmall.mmaster.dialog;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.LinearLayout;

import com.soundcloud.android.crop.Crop;
import com.tmall.mmaster.R;
import com.tmall.mmaster.activity.BaseActivity;
import com.tmall.mmaster.device.DeviceInfo;
import com.tmall.mmaster.util.LogUtils;
import com.tmall.mmaster.util.PermissionUtils;
import com.tmall.mmaster.net.dto.ResultSdk;
import com.tmall.mmaster.net.task.UploadTask;
import com.tmall.mmaster.widget.DialogUtils;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/** *
 * 选择图片公用类
 */

public class PicDialogActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private final String TAG = PicDialogActivity.class.getSimpleName();

    /**
     * Request codes for startActivityForResult. They share numbers with the permission codes
     * below, swapped, but the two kinds arrive through different callbacks, so they never clash.
     */
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CAMERA = 1;// 从相机中选择

    /**
     * Permission request codes, matched only in onRequestPermissionsResult.
     */
    private static final int REQUEST_GALLERY = 1;
    private static final int REQUEST_CAMERA = 2;

    /**
     * Created in initHandler from onCreate, so upload results posted to it are handled on the UI
     * thread.
     */
    private Handler handler;
    /**
     * Holds the current image: first the camera target or gallery pick, then the crop output. Both
     * upload() and the returned "uri" extra read it.
     */
    private Uri photoUri;

    private LinearLayout b_btn_01;
    private LinearLayout b_btn_02;

    /**
     * Both flags come from the launching intent's extras of the same names.
     */
    private boolean hideGalleryPick = false;
    private boolean openCrop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            hideGalleryPick = intent.getBooleanExtra("hideGalleryPick", false);
            openCrop = intent.getBooleanExtra("openCrop", false);
        }
        setContentView(R.layout.dialog09_activity);
        initBodyView();
        initHandler();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only an all-granted answer retries the action. A denial or an empty result leaves the
        // dialog open without doing anything.
        if (requestCode == REQUEST_GALLERY) {
            if (PermissionUtils.allGranted(grantResults)) {
                gallery();
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (PermissionUtils.allGranted(grantResults)) {
                camera();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera writes to photoUri while another app is in front, and this activity may be
        // recreated meanwhile. Saving the Uri lets onActivityResult still find the file.
        if (photoUri != null) {
            outState.putParcelable("photoUri", photoUri);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A value already set after creation is kept in preference to the saved one.
        if (photoUri == null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
    }

    private boolean hasCamera() {
       Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
       return hasActivity(cameraIntent);
    }

    private boolean hasGallery() {
       Intent galleryIntent = new Intent(Intent.ACTION_PICK);
       return hasActivity(galleryIntent);
    }

    /**
     * Set and cleared around the synchronous gallery()/camera() call, so it only blocks a click
     * that arrives while that call is still running.
     */
    private volatile boolean clickNow = false;

    private void initBodyView() {
        //打开相册
        b_btn_01 = (LinearLayout) findViewById(R.id.b_btn_01);
        //打开相机
        b_btn_02 = (LinearLayout) findViewById(R.id.b_btn_02);
        //优先配置相册禁用情况
        if (hasGallery()) {
            // Gaining focus calls performClick, so moving focus onto the button acts the same as a
            // tap.
            b_btn_01.setFocusable(true);
            b_btn_01.setClickable(true);
            b_btn_01.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        v.performClick();
                    }
                }
            });
            b_btn_01.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!clickNow) {
                        clickNow = true;
                        gallery();
                        clickNow = false;
                    }
                }
            });
        } else {
            b_btn_01.setVisibility(View.GONE);
        }
        if (hasCamera()) {
            b_btn_02.setFocusable(true);
            b_btn_02.setClickable(true);
            b_btn_02.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        v.performClick();
                    }
                }
            });
            b_btn_02.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!clickNow) {
                        clickNow = true;
                        camera();
                        clickNow = false;
                    }
                }
            });
        } else {
            b_btn_02.setVisibility(View.GONE);
        }

        // Applied after the availability checks, so it hides the gallery option and its divider
        // even when a gallery app exists.
        if (hideGalleryPick) {
            b_btn_01.setVisibility(View.GONE);
            View lineView = findViewById(R.id.b_btn_line01);
            lineView.setVisibility(View.GONE);
        }
    }

    /**
     * 打开相册
     */
    public void gallery() {
        // Any missing storage-read permission is requested instead, and the pick resumes in
        // onRequestPermissionsResult.
        List<String> deniedPermissions = PermissionUtils.getDeniedPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
        if (deniedPermissions != null && deniedPermissions.size() > 0) {
            PermissionUtils.requestPermissions(this, deniedPermissions, REQUEST_GALLERY);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
        }
    }

    /**
     * 打开相机
     */
    public void camera() {
        // The camera path needs both camera and storage-write permission; only the missing ones
        // are requested.
        List<String> denied = PermissionUtils.getDeniedPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        if (denied != null && denied.size() > 0) {
            PermissionUtils.requestPermissions(this, denied, REQUEST_CAMERA);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The timestamp keeps the name unique per millisecond.
            String fileName = "msf_pic_" + System.currentTimeMillis() + ".jpg";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File dir = new File(this.getFilesDir() + "/images", fileName);
                if (!dir.getParentFile().exists()) {
                    // mkdir creates only the "images" level, which is enough because the files dir
                    // itself already exists.
                    dir.getParentFile().mkdir();
                }
                photoUri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", dir);
            } else {
                photoUri = Uri.fromFile(new File(DeviceInfo.msfDir, fileName));
            }
            // EXTRA_OUTPUT makes the camera write the full image to photoUri, so onActivityResult
            // does not read the result intent for this code.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            intent.putExtra("android.intent.extra.screenOrientation", 1);
            startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A gallery result without data, such as a cancel, is ignored and the dialog stays open.
        // With data, the picked Uri replaces photoUri.
        if (requestCode == PHOTO_REQUEST_GALLERY) {// 相册
            if (data != null) {
                photoUri = data.getData();
                resultUri(requestCode, resultCode);
            }
        } else if (requestCode == PHOTO_REQUEST_CAMERA) {// 相机
            // The camera result is forwarded even when cancelled, and resultUri decides by
            // resultCode.
            resultUri(requestCode, resultCode);
        } else if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {// 裁剪
            // Crop results are forwarded only on success; a cancelled crop is dropped here.
            resultUri(requestCode, resultCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void resultUri(int requestCode, int resultCode) {
        // With openCrop set, the first result goes to crop(). The crop's own result comes back as
        // REQUEST_CROP and goes on to upload. Without cropping, success uploads directly, and any
        // other code is passed to the caller before finishing.
        if (openCrop && requestCode != Crop.REQUEST_CROP) {
            crop(photoUri);
        } else {
            if (resultCode == RESULT_OK) {
                upload();
            } else {
                setResult(resultCode);
                finish();
            }
        }
    }

    private void upload() {
        // Opening can fail for a missing or unreadable Uri. That leaves in null, which shows an
        // alert whose button closes the activity.
        InputStream in = null;
        try {
            in = this.getContentResolver().openInputStream(photoUri);
        } catch (Exception e) {
            LogUtils.log(TAG, "upload exception when openInputStream", e);
        }
        if (in == null) {
            DialogUtils.showAlertDialog(PicDialogActivity.this, "读取图片失败，请重试", getString(R.string.dialog04_btn_02), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    PicDialogActivity.this.finish();
                }
            });
        } else {
            // 2200 is the message code given to UploadTask and the one the handler's switch
            // matches; the two must change together.
            new UploadTask(handler, 2200).execute(in);

            //隐藏可以操作base-bar,点击按钮
            findViewById(R.id.base_act_bar_01).setVisibility(View.GONE);

            showProgressBar();
        }
    }

    private void handlerUploadResult(ResultSdk<String> result) {
        hideProgressBar();
        // A null result is replaced by an empty one so the checks below never dereference null.
        if (result == null) {
            result = new ResultSdk<String>();
        }

        // On success the caller gets the upload string as "object" and the image Uri as "uri" with
        // RESULT_OK. On failure the result's error message is shown, and closing it finishes
        // without setting a result.
        if (result.isSuccess()) {
            LogUtils.log(TAG, "upload result:" + result.getObject());
            Intent intent = new Intent();
            intent.putExtra("object", result.getObject());
            intent.putExtra("uri", photoUri);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            DialogUtils.showAlertDialog(PicDialogActivity.this, result.getErrorMessage(), getString(R.string.dialog04_btn_02), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    PicDialogActivity.this.finish();
                }
            });
        }
    }

    private void initHandler() {
        // The no-argument Handler binds to the current thread's Looper, here the main thread,
        // because initHandler runs from onCreate.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 上传结果
                    case 2200: {
                        // msg.obj is cast unchecked, so anything posted with code 2200 must be a
                        // ResultSdk<String>.
                        handlerUploadResult((ResultSdk<String>) msg.obj);
                        break;
                    }
                }
            }
        };
    }

    /**
     * Writes the crop output to a new timestamped file under files/images, shared via
     * FileProvider. photoUri is replaced with that file so upload reads the cropped image.
     * asSquare fixes a 1:1 ratio, and the result returns to onActivityResult as Crop.REQUEST_CROP.
     */
    private void crop(Uri uri) {
        String path = "msf_crop_" + System.currentTimeMillis() + ".jpg";
        File dir = new File(this.getFilesDir() + "/images", path);
        if (!dir.getParentFile().exists()) {
            dir.getParentFile().mkdir();
        }
        photoUri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", dir);
        Crop.of(uri, photoUri).asSquare().start(PicDialogActivity.this);
    }

    /**
     * Finishing without setResult leaves the caller with the default cancelled result.
     */
    public void back(View view) {
        finish();
    }
}

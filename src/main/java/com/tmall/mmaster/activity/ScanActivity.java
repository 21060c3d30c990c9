/*
 * Reads barcodes and QR codes from the camera preview and either returns the decoded text to the
 * caller or looks it up on the server and opens a matching screen. Once permissions are granted,
 * init swaps the waiting layout for the scan layout, and afterResume with the SurfaceHolder
 * callbacks opens the camera once a surface exists. Each preview frame may start a DecodeTask,
 * which crops the frame to the viewfinder square and decodes it off the UI thread. The isScanDone
 * flag keeps only one decode or lookup in flight, and with the processBiz extra ScanCodeQueryTask
 * routes the code by bizType.
 */
package com.tmall.mmaster.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.taobao.windvane.config.EnvEnum;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.taobao.ma.analyze.api.MaAnalyzeAPI;
import com.taobao.ma.bar.parser.MaBarParSer;
import com.taobao.ma.camera.CameraManager;
import com.taobao.ma.common.result.MaResult;
import com.taobao.ma.common.result.MaType;
import com.taobao.ma.qr.parser.Ma4GParSer;
import com.taobao.ma.qr.parser.MaGen3ParSer;
import com.taobao.ma.qr.parser.MaQrParSer;
import com.taobao.ma.qr.parser.MaTBAntiFakeParSer;
import com.tmall.mmaster.R;
import com.tmall.mmaster.device.session.SessionManager2;
import com.tmall.mmaster.constants.EnvConstants;
import com.tmall.mmaster.net.dto.ResultSdk;
import com.tmall.mmaster.net.dto.ScanCodeResultDTO;
import com.tmall.mmaster.net.model.ScanCodeModel;
import com.tmall.mmaster.util.PermissionUtils;
import com.tmall.mmaster.widget.DialogUtils;
import com.tmall.mmaster.widget.MsfViewFinder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public class ScanActivity extends BaseActivity implements Camera.PreviewCallback, ActivityCompat.OnRequestPermissionsResultCallback, SurfaceHolder.Callback {

    /**
     * Kinds of code that MaAnalyzeAPI is asked to recognize in every frame.
     */
    private static final MaType[] MA_DECODE_TYPES = new MaType[]{MaType.QR, MaType.PRODUCT,
            MaType.EXPRESS, MaType.MEDICINE, MaType.GEN3, MaType.TB_ANTI_FAKE};

    private CameraManager cameraManager;
    private MsfViewFinder viewfinderView;
    private SurfaceHolder mSurfaceHolder;

    /**
     * Gates onResume and onPause, because the views and cameraManager exist only after init.
     */
    private boolean hasPermission = false;
    /**
     * Guards initCamera against opening the driver twice when both afterResume and surfaceCreated
     * reach it.
     */
    private boolean isCameraInit = false;
    /**
     * Tells afterResume whether to start the camera at once or wait for surfaceCreated.
     */
    private boolean hasSurface = false;
    private boolean flashlightOpen = false;
    private boolean needProcessBiz = false;
    /**
     * Echoed back to the caller unchanged; null becomes "" in onCreate.
     */
    private String source;
    private boolean isScanDone = false;

    /**
     * Non-null only outside the online environment; then each decode also shows its cropped frame
     * here.
     */
    private ImageView debugImage = null;

    private static final int REQUEST_CAMERA = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, final int[] grantResults) {
        if (requestCode == REQUEST_CAMERA) {
            if (PermissionUtils.allGranted(grantResults)) {
                hasPermission = true;
                // init creates the views and CameraManager. afterResume is then called directly
                // because onResume already ran before permission was granted and skipped the
                // camera. A denial closes the scanner.
                init();
                afterResume();
            } else {
                finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A waiting layout is shown until permission is settled; init later replaces it with the
        // scan layout.
        setContentView(R.layout.activity_wait);

        UTPageName = "ScanPage";

        Intent intent = getIntent();
        needProcessBiz = intent.getBooleanExtra("processBiz", false);
        source = intent.getStringExtra("source");
        if (source == null) {
            source = "";
        }

        // 检查权限
        List<String> needCheckPermissions = PermissionUtils.getDeniedPermissions(this, new String[]{
                "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"});
        if (needCheckPermissions != null && needCheckPermissions.size() > 0) {
            // Request code 1 equals REQUEST_CAMERA, which is how onRequestPermissionsResult
            // recognizes the reply.
            PermissionUtils.requestPermissions(this, needCheckPermissions, 1);
        } else {
            hasPermission = true;
            init();
        }
    }

    private void init() {
        setContentView(R.layout.scan);

        mSurfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        viewfinderView = (MsfViewFinder) findViewById(R.id.viewfinder_view);

        cameraManager = new CameraManager(this);

        //如果不是线上环境，显示debugImage
        if (EnvConstants.getEnvEnum() != EnvEnum.ONLINE) {
            //得到debugImage
            debugImage = (ImageView) findViewById(R.id.debug_image);
            debugImage.setVisibility(View.VISIBLE);
        }
    }

    //返回
    public void backScan(View view) {
        finish();
    }

    //打开关闭灯泡的
    public void openFlashlight(View view) {
        flashlightOpen = !flashlightOpen;
        // The flag flips first and its new value is sent, so each tap alternates the torch on and
        // off.
        cameraManager.setTorch(flashlightOpen);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(hasPermission) {
            afterResume();
        }
    }

    private void afterResume() {
        if (hasSurface) {

            // surface已存在，直接初始化相机
            try {
                initCamera(mSurfaceHolder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // 等待surfaceCreated()回调再初始化相机
            if (mSurfaceHolder != null) {
                // Registers this activity so that surfaceCreated opens the camera once the surface
                // exists.
                mSurfaceHolder.addCallback(this);
                mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //停止预览
        if (cameraManager != null) {
            cameraManager.stopPreview();
            cameraManager.closeDriver();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released on every pause, and closeCameraDriver clears isCameraInit so that
        // the next resume reopens it.
        if (hasPermission) {
            closeCameraDriver();
            if (!hasSurface) {
                mSurfaceHolder.removeCallback(this);
                hasSurface = false;
            }
        }
    }

    private void initCamera(SurfaceHolder surfaceHolder) {

        if (isCameraInit) {
            return;
        }

        try {
            if (cameraManager != null) {
                // The flag is set before opening, so a second call is ignored. An IOException
                // clears it so that a later resume may retry; other exceptions pass to the caller,
                // which afterResume catches.
                isCameraInit = true;
                cameraManager.openDriver(surfaceHolder);
                cameraManager.startPreview();
                cameraManager.requestPreviewFrame(this);
            }
        } catch (IOException ioe) {
            isCameraInit = false;
        }
    }

    synchronized private void closeCameraDriver() {
        if (cameraManager != null) {
            // The preview callback is removed first, so no frame reaches onPreviewFrame while the
            // preview stops and the driver closes.
            cameraManager.requestPreviewFrame(null);
            cameraManager.stopPreview();
            cameraManager.closeDriver();
            isCameraInit = false;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            // Uses the stored mSurfaceHolder, the same holder this callback was registered on.
            initCamera(mSurfaceHolder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int pixelFormat, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared here; onPause is what releases the camera.
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] frameData, Camera camera) {
        // isScanDone lets only one decode run at a time. It is reset when a frame fails to decode
        // or a failed lookup's notice is acknowledged, so after a success no further frames start
        // decodes.
        if (!isScanDone) {
            isScanDone = true;
            DecodeTask decodeTask = new DecodeTask();
            decodeTask.frameData = frameData;
            decodeTask.camera = camera;
            // Preview size and format are read from the camera on this thread and handed to the
            // task, which builds its YuvImage from them.
            decodeTask.previewSize = camera.getParameters().getPreviewSize();
            decodeTask.previewFormat = camera.getParameters().getPreviewFormat();
            decodeTask.execute();
        }
    }

    private class DecodeTask extends AsyncTask<Void, Void, MaResult> {
        public byte[] frameData;
        public Camera camera;
        public Camera.Size previewSize;
        public int previewFormat;

        @Override
        protected MaResult doInBackground(Void... params) {
            return decode(params);
        }

        @Override
        protected void onPostExecute(MaResult result) {
            onDecoded(result);
        }

        protected MaResult decode(Void... params) {
            // 解码并返回
            MaAnalyzeAPI.registerResultParser(new MaBarParSer());
            MaAnalyzeAPI.registerResultParser(new MaQrParSer());
            MaAnalyzeAPI.registerResultParser(new MaTBAntiFakeParSer());
            MaAnalyzeAPI.registerResultParser(new Ma4GParSer());
            MaAnalyzeAPI.registerResultParser(new MaGen3ParSer());
            MaResult result = null;
            try {
                YuvImage image = new YuvImage(frameData, previewFormat, previewSize.width, previewSize.height, null);
                Rect cropRect = computeCropRect(image.getWidth(), image.getHeight());

                //如果有debugImage
                if (debugImage != null) {
                    //把裁剪之后的照片，压缩到Stream中
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    // Only the crop region is compressed, at JPEG quality 50, for the debug view.
                    image.compressToJpeg(cropRect, 50, os);
                    //上面的stream转为 bitmap 并且 set 到 imageView 。
                    final Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(os.toByteArray()));
                    // The view is only touched on the UI thread.
                    debugImage.post(new Runnable() {
                        @Override
                        public void run() {
                            debugImage.setImageBitmap(bitmap);
                        }
                    });
                }

                // Any exception here leaves result null. onDecoded treats that as no code found,
                // which lets the next frame be decoded.
                result = MaAnalyzeAPI.decode(image, cropRect, MA_DECODE_TYPES);
            } catch (Exception e) {
            }
            return result;
        }

        protected void onDecoded(MaResult result) {
            if (result == null) {
                isScanDone = false;
            } else {
                MaType type = result.getType();
                String scanType = type.toString();
                // A type whose getType() is 1 is reported as "QR" in scanType, while maType always
                // carries the type's own name.
                if (type.getType() == 1) {
                    scanType = "QR";
                }
                String code = result.getText();
                // With processBiz the code goes to the server and isScanDone stays set, so no new
                // decode starts while the lookup runs. Otherwise the result goes back to the
                // caller.
                if (needProcessBiz) {
                    queryScanCode(code);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("scanType", scanType);
                    intent.putExtra("maType", type.toString());
                    intent.putExtra("scanCode", code);
                    intent.putExtra("source", source);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        }

        private void queryScanCode(String code) {
            ScanCodeQueryTask task = new ScanCodeQueryTask();
            task.execute(code);
        }

        /**
         * Maps the viewfinder frame into preview pixels and returns a centered square whose side
         * is the larger of the two scaled frame sides. The preview's short side is scaled against
         * the view width and its long side against the view height. Example: preview 1280x720,
         * view 720x1280 and frame 500x500 give both ratios 1.0 and side 500; cropX is
         * (1280-500)/2=390 and cropY is (720-500)/2=110, so the rect is (390,110)-(890,610).
         */
        private Rect computeCropRect(int previewWidth, int previewHeight) {
            int shortSide = previewWidth > previewHeight ? previewHeight : previewWidth;
            int longSide = previewWidth > previewHeight ? previewWidth : previewHeight;
            double shortSideRatio = shortSide / (double) viewfinderView.getWidth();
            double longSideRatio = longSide / (double) viewfinderView.getHeight();
            int sideLength =
                    (int) (viewfinderView.frameWidth * shortSideRatio > viewfinderView.frameHeight * longSideRatio ? viewfinderView.frameWidth * shortSideRatio
                            : viewfinderView.frameHeight * longSideRatio);

            int cropX = (previewWidth - sideLength) / 2;
            int cropY = (previewHeight - sideLength) / 2;

            Rect cropRect = new Rect(cropX, cropY, (previewWidth + sideLength) / 2, (previewHeight + sideLength) / 2);
            return cropRect;
        }
    }

    private class ScanCodeQueryTask extends AsyncTask<String, Void, ResultSdk<ScanCodeResultDTO>> {
        /**
         * Saved from the task parameter so that handleResult can pass it to ScanResultActivity.
         */
        private String code = null;

        @Override
        protected ResultSdk<ScanCodeResultDTO> doInBackground(String... params) {
            return fetchResult(params);
        }

        @Override
        protected void onPostExecute(ResultSdk<ScanCodeResultDTO> result) {
            handleResult(result);
        }

        protected ResultSdk<ScanCodeResultDTO> fetchResult(String... params) {
            code = params[0];
            // This assumes a saved user exists. If loadUserData returns null, this throws on the
            // background thread.
            String token = SessionManager2.loadUserData(ScanActivity.this).getAccessToken();
            ResultSdk<ScanCodeResultDTO> resultSdk = ScanCodeModel.getInstance().scanCode(code, token);
            return resultSdk;
        }

        protected void handleResult(ResultSdk<ScanCodeResultDTO> resultSdk) {
            if (resultSdk.isSuccess()) {
                ScanCodeResultDTO object = resultSdk.getObject();
                Intent intent = new Intent();
                // Only bizType "shoppe_clothes" opens a task screen, which one chosen by whether
                // workCardStatus is "1". Every other type shows the raw code in
                // ScanResultActivity.
                if (object.getBizType().equals("shoppe_clothes")) {
                    if (object.getWorkCardStatus().equals("1")) {
                        intent.setClass(ScanActivity.this, TaskInTimeIdentifyActivity.class);
                    } else {
                        intent.setClass(ScanActivity.this, TaskInTimeDetailActivity.class);
                    }
                    intent.putExtra("taskId", object.getId());
                    intent.putExtra("workCardId", object.getWorkCardId());
                    intent.putExtra("bizType", object.getBizType());
                } else {
                    intent.setClass(ScanActivity.this, ScanResultActivity.class);
                    intent.putExtra("code", code);
                }
                if (hasActivity(intent)) {
                    startActivity(intent);
                }
                // Finishes even if the target cannot be resolved. On a failed lookup the scanner
                // stays open and scans again once the notice is acknowledged.
                finish();
            } else {
                DialogUtils.showAlertDialog(ScanActivity.this, resultSdk.getErrorMessage(),
                        getString(R.string.i_known),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                isScanDone = false;
                            }
                        });
            }
        }
    }

}

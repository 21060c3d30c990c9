package com.tmall.mmaster.scanner.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.tmall.mmaster.scanner.zxing.camera.CameraManager;
import com.tmall.mmaster.scanner.zxing.view.ViewfinderView;

import java.io.IOException;

/**
 * Scans a barcode or QR code with the camera (zxing) and returns its text to the caller in the
 * "result" extra (VerifyextActivity scans the order id this way).
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback {

    private static final String TAG = MipcaActivityCapture.class.getSimpleName();
    /**
     * FRAME carries a preview frame to the decode thread; DECODED and NOT_FOUND carry its outcome
     * back to the main thread.
     */
    private static final int FRAME = 1;
    private static final int DECODED = 2;
    private static final int NOT_FOUND = 3;

    private SurfaceView surfaceView;
    private boolean hasSurface;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private Handler mainHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        CameraManager.init(getApplication());
        FrameLayout root = new FrameLayout(this);
        surfaceView = new SurfaceView(this);
        root.addView(surfaceView);
        root.addView(new ViewfinderView(this, null));
        setContentView(root);

        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DECODED) {
                    Intent data = new Intent();
                    data.putExtra("result", (String) msg.obj);
                    setResult(RESULT_OK, data);
                    finish();
                } else if (msg.what == NOT_FOUND) {
                    // No code in this frame: ask for the next one, so frames are decoded one at a
                    // time and never pile up.
                    CameraManager.get().requestPreviewFrame(decodeHandler, FRAME);
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new decode thread on every resume, because onPause quits the previous one.
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            private final MultiFormatReader reader = new MultiFormatReader();

            @Override
            public void handleMessage(Message msg) {
                byte[] frame = (byte[]) msg.obj;
                // The whole frame is read as luminance, uncropped; arg1 and arg2 are the preview
                // width and height.
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, msg.arg1, msg.arg2,
                        0, 0, msg.arg1, msg.arg2, false);
                try {
                    Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                    mainHandler.obtainMessage(DECODED, result.getText()).sendToTarget();
                } catch (ReaderException e) {
                    mainHandler.sendEmptyMessage(NOT_FOUND);
                } finally {
                    // Reset after every frame, hit or miss, so no decoding state carries over to
                    // the next frame.
                    reader.reset();
                }
            }
        };
        SurfaceHolder holder = surfaceView.getHolder();
        // A surface that outlived the pause gets no new surfaceCreated, so the camera opens here;
        // otherwise the callback opens it.
        if (hasSurface) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // The preview stops before the camera is released.
        CameraManager.get().stopPreview();
        CameraManager.get().closeDriver();
        decodeThread.quit();
        // Drops a pending NOT_FOUND so no frame is requested after the pause.
        mainHandler.removeMessages(NOT_FOUND);
        super.onPause();
    }

    private void initCamera(SurfaceHolder holder) {
        try {
            CameraManager.get().openDriver(holder);
            CameraManager.get().startPreview();
            // Starts the chain: each miss requests the next frame.
            CameraManager.get().requestPreviewFrame(decodeHandler, FRAME);
        } catch (IOException e) {
            Log.e(TAG, "", e);
        } catch (RuntimeException e) {
            // Camera.open throws a RuntimeException when the camera is busy or unavailable; the
            // screen then stays without a preview.
            Log.e(TAG, "", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}

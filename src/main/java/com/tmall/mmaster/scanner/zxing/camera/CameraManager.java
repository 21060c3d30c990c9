package com.tmall.mmaster.scanner.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The camera of the zxing scanner (MipcaActivityCapture): preview on a surface, one preview frame
 * at a time for decoding, and the framing rect that ViewfinderView draws around.
 */
public final class CameraManager {

    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private Rect framingRect;
    private boolean previewing;

    private CameraManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        // Later calls keep the first instance.
        if (cameraManager == null) {
            // Keeps the application context, so the shared instance holds no activity.
            cameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open() returns null on a device with no back-facing camera.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
        }
        camera.setPreviewDisplay(holder);
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            // Cleared so the next openDriver opens the camera again.
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Drops a pending one-shot callback so no frame arrives after the preview stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The next preview frame arrives on handler as message what: arg1 width, arg2 height, obj the
     * NV21 bytes.
     */
    public void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            // A one-shot callback fires once, so every frame needs its own request.
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
                }
            });
        }
    }

    /**
     * A centred square of 5/8 of the screen's shorter side, in screen pixels.
     */
    public Rect getFramingRect() {
        // Computed once; a later change of screen size or rotation keeps the first rect.
        if (framingRect == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // For a 1080x1920 screen: side 1080*5/8 = 675, left (1080-675)/2 = 202, top
            // (1920-675)/2 = 622.
            int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
            int left = (metrics.widthPixels - side) / 2;
            int top = (metrics.heightPixels - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }
}

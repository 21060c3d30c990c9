package com.tmall.mmaster.manager.camera;

import android.app.Application;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The device camera for CameraActivity: preview on a surface, repeated auto focus and taking one
 * JPEG picture. Results arrive on the caller's handler with the caller's message code: the focus
 * outcome (Boolean) and the picture (byte[]).
 */
public class CameraManager {

    /** Pause between two focus rounds, so the repeated requests do not run back to back. */
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    /**
     * Created only by init; getInstance returns null before that.
     */
    private static CameraManager instance;

    private Camera camera;
    private boolean previewing;

    public static void init(Application application) {
        if (instance == null) {
            instance = new CameraManager();
        }
    }

    public static CameraManager getInstance() {
        return instance;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        // An already open camera is reused, and only the preview surface is set again.
        if (camera == null) {
            camera = Camera.open();
            // Camera.open() returns null when the device has no back-facing camera.
            if (camera == null) {
                throw new IOException("no camera");
            }
        }
        camera.setPreviewDisplay(holder);
    }

    public void closeDriver() {
        if (camera != null) {
            // Frees the camera for other apps; openDriver opens it again.
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        // The flag stops a second start and also gates the focus and picture requests.
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
    }

    public void requestAutoFocus(final Handler handler, final int what) {
        if (camera != null && previewing) {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    // The result is delivered after the pause; the receiver decides whether to ask
                    // for focus again.
                    handler.sendMessageDelayed(handler.obtainMessage(what, success), AUTO_FOCUS_INTERVAL_MS);
                }
            });
        }
    }

    public void requestPicture(final Handler handler, final int what) {
        if (camera != null && previewing) {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    // The camera stops previewing after takePicture, so startPreview must run
                    // again before the next focus or picture.
                    previewing = false;
                    handler.obtainMessage(what, data).sendToTarget();
                }
            });
        }
    }
}

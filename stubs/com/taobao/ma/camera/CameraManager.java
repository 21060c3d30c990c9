// Stand-in for the scanning SDK's camera manager: a camera that films one picture. The image
// file named by the system property "camera.image" is turned into an NV21 frame, and while the
// preview runs that frame is handed to the preview callback every FRAME_INTERVAL_MS on the
// main thread, with the opened Camera set to the frame's size and NV21 format. Without a
// readable image no frames come.
package com.taobao.ma.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CameraManager {

    private static final long FRAME_INTERVAL_MS = 200;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Camera camera;
    private boolean previewing;
    private Camera.PreviewCallback previewCallback;
    private byte[] frame;
    private int frameWidth;
    private int frameHeight;

    private final Runnable deliverFrame = new Runnable() {
        @Override
        public void run() {
            Camera.PreviewCallback callback = previewCallback;
            if (previewing && camera != null && callback != null && frame != null) {
                callback.onPreviewFrame(frame.clone(), camera);
                handler.postDelayed(this, FRAME_INTERVAL_MS);
            }
        }
    };

    public CameraManager(Context context) {
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return;
        }
        loadFrame(System.getProperty("camera.image"));
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            throw new IOException("camera not available", e);
        }
        if (camera == null) {
            throw new IOException("camera not available");
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewFormat(ImageFormat.NV21);
        if (frame != null) {
            parameters.setPreviewSize(frameWidth, frameHeight);
        }
        camera.setParameters(parameters);
        camera.setPreviewDisplay(holder);
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
            scheduleFrames();
        }
    }

    public void stopPreview() {
        handler.removeCallbacks(deliverFrame);
        if (camera != null && previewing) {
            camera.stopPreview();
        }
        previewing = false;
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Frames go to the callback until it is replaced; null stops them.
     */
    public void requestPreviewFrame(Camera.PreviewCallback callback) {
        previewCallback = callback;
        scheduleFrames();
    }

    public void setTorch(boolean on) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    private void scheduleFrames() {
        handler.removeCallbacks(deliverFrame);
        if (previewing && previewCallback != null) {
            handler.post(deliverFrame);
        }
    }

    private void loadFrame(String path) {
        Bitmap bitmap = null;
        if (path != null) {
            try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                bitmap = null;
            }
        }
        if (bitmap == null) {
            frame = null;
            return;
        }
        // NV21 needs even sides: one chroma pair covers 2x2 pixels.
        int width = bitmap.getWidth() & ~1;
        int height = bitmap.getHeight() & ~1;
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] nv21 = new byte[width * height * 3 / 2];
        int chroma = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = argb[y * width + x];
                int r = (pixel >> 16) & 0xff;
                int g = (pixel >> 8) & 0xff;
                int b = pixel & 0xff;
                nv21[y * width + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    nv21[chroma++] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    nv21[chroma++] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        frame = nv21;
        frameWidth = width;
        frameHeight = height;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}

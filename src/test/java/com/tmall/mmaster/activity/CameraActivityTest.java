package com.tmall.mmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/** The older camera screens: CameraActivity takes a picture, MImgActivity shows it and deletes it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraActivityTest.FilmingCamera.class)
public class CameraActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        // Cleared so no later camera reads this test's temporary file after it is deleted.
        System.clearProperty("camera.image");
    }

    @Test
    public void aPictureTakenComesBackAsJpegAndCanBeShownAndDeleted() throws Exception {
        // A 640-wide solid image; the width is checked again after the JPEG round trip.
        Bitmap scene = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        scene.eraseColor(0xff336699);
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Saved as PNG, so a JPEG result shows the picture went through the camera's JPEG
            // callback.
            scene.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("camera.image", file.getPath());

        CameraActivity camera = AppDriver.launch(CameraActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class));
        SurfaceView preview = (SurfaceView) camera.findViewById(R.id.preview_view);
        // The fake holder never creates a surface, so surfaceCreated is fired by hand. The
        // callbacks are copied first because a callback may change the list while it is walked.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(preview.getHolder());
        }
        camera.findViewById(R.id.paizhao).performClick();
        // The taken picture is handled through the main looper, so it is run before checking the
        // result.
        AppDriver.run(300);

        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // "imgbtye" is the key as the activities spell it.
        byte[] jpeg = shadowOf(camera).getResultIntent().getByteArrayExtra("imgbtye");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Bounds only: the type and size are read without decoding the pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
        assertEquals(640, bounds.outWidth);

        // VerifyextActivity shows a taken picture in MImgActivity, which can delete it.
        Intent show = new Intent(RuntimeEnvironment.getApplication(), MImgActivity.class);
        show.putExtra("imgbtye", jpeg);
        MImgActivity viewer = AppDriver.launch(MImgActivity.class, show);
        // The picture is shown as the view's background, not as an image drawable.
        BitmapDrawable shown = (BitmapDrawable) viewer.findViewById(R.id.img_show).getBackground();
        assertEquals(640, shown.getBitmap().getWidth());
        viewer.findViewById(R.id.id_img_delete).performClick();
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertEquals(1, shadowOf(viewer).getResultIntent().getIntExtra("imgIndex", -1));
    }

    /** The device camera: its picture is the image file named by the setting "camera.image", as a JPEG. */
    @Implements(Camera.class)
    public static class FilmingCamera extends ShadowCamera {

        /**
         * The real Camera, handed back to the callback as the camera that took the picture.
         */
        @RealObject
        private Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpeg) {
            // Only the JPEG callback is called; shutter and raw are ignored.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (FileInputStream in = new FileInputStream(System.getProperty("camera.image"))) {
                // decodeStream returns null for a file it cannot decode, which fails here. Quality
                // is 90.
                BitmapFactory.decodeStream(in).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                // Wrapped because the overridden method declares no checked exceptions.
                throw new IllegalStateException(e);
            }
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }
}

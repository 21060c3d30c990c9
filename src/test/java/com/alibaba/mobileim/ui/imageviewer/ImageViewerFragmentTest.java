package com.alibaba.mobileim.ui.imageviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;

import com.alibaba.mobileim.ui.common.ImHostActivity;
import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The preview of a photo before it is sent in IM: confirm hands the scaled copies to the host. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerFragmentTest {
    private ImHostActivity host;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host = Robolectric.buildActivity(ImHostActivity.class).setup().get();
    }

    private void show(String action, Bundle args) throws InterruptedException {
        ImageViewerFragment fragment = ImageViewerFragment.newInstance();
        args.putString(ImageViewerFragment.ACTION, action);
        args.putInt(ImageViewerFragment.RequestCode, 3);
        fragment.setArguments(args);
        host.show(fragment);
        AppDriver.run(500); // the photo loads in the background
    }

    /** A photo as the camera leaves it in the cache. */
    private File cameraPhoto() throws IOException {
        File photo = new File(host.getCacheDir(), "camera.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return photo;
    }

    @Test
    public void confirmHandsTheTakenPhotoToTheHost() throws Exception {
        File photo = cameraPhoto();
        Bundle args = new Bundle();
        args.putString(ImageViewerFragment.EXTRA_DATA, photo.getAbsolutePath());
        show(ImageViewerFragment.ACTION_SHOW_PHOTO, args);
        ImageView image = host.findViewById(R.id.image);
        for (int i = 0; i < 50 && image.getDrawable() == null; i++) {
            AppDriver.run(100); // the first decode in a test JVM is slow
        }
        assertNotNull(image.getDrawable());
        assertFalse(photo.exists()); // the camera's file is used up

        host.findViewById(R.id.confirm).performClick();
        assertEquals(1, host.results.size());
        assertEquals(3, host.results.get(0)[0]);
        assertEquals(Activity.RESULT_OK, host.results.get(0)[1]);
        Intent data = (Intent) host.results.get(0)[2];
        assertTrue(new File(data.getStringExtra(ImageViewerFragment.EXTRA_IMAGE_ORI)).exists());
        assertTrue(new File(data.getStringExtra(ImageViewerFragment.EXTRA_IMAGE_COMP)).exists());
        assertEquals("jpg", data.getStringExtra(ImageViewerFragment.EXTRA_IMAGE_TYPE));
        assertTrue(data.getIntExtra(ImageViewerFragment.EXTRA_IMAGE_SIZE, 0) > 0);
        assertEquals(1, host.removals);
    }

    @Test
    public void anUnreadablePictureIsRefusedAndBackSendsNothing() throws Exception {
        Bundle args = new Bundle();
        args.putParcelable(ImageViewerFragment.EXTRA_DATA, Uri.fromFile(new File(host.getCacheDir(), "gone.jpg")));
        show(ImageViewerFragment.ACTION_SHOW_ALBUM, args);
        assertEquals("不支持该图片格式", ShadowToast.getTextOfLatestToast());

        host.findViewById(R.id.back).performClick();
        assertEquals(Activity.RESULT_OK, host.results.get(0)[1]);
        assertNull(host.results.get(0)[2]);
        assertEquals(1, host.removals);
    }

    @Test
    public void leavingWhileThePhotoLoadsIsQuiet() throws Exception {
        File photo = cameraPhoto();
        ImageViewerFragment fragment = ImageViewerFragment.newInstance();
        fragment.getArguments().putString(ImageViewerFragment.ACTION, ImageViewerFragment.ACTION_SHOW_PHOTO);
        fragment.getArguments().putString(ImageViewerFragment.EXTRA_DATA, photo.getAbsolutePath());
        host.show(fragment);
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow(); // the user leaves
        assertTrue(AppDriver.await(() -> !photo.exists())); // the load is done with the camera's file
        AppDriver.run(300); // and hands its result to the gone viewer
        assertTrue(host.results.isEmpty());
    }
}

package com.tmall.mmaster.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.soundcloud.android.crop.CropImageActivity;
import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import gateway.GatewayServer;

/** The picture picker: gallery or camera, optional square crop, upload, the URL back to the caller. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicDialogActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startGateway();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The phone's gallery and camera apps.
        installApp(new Intent(Intent.ACTION_PICK), "gallery");
        installApp(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "camera");
        // FileProvider keeps the folders it hands out in a static cache; each test has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aPickedPictureIsCroppedSquareAndUploaded() throws Exception {
        File photo = folder.newFile();
        try (OutputStream out = new FileOutputStream(photo)) {
            picture(600, 400).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // As the sign-up and profile screens open it.
        PicDialogActivity pic = AppDriver.launch(PicDialogActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PicDialogActivity.class).putExtra("openCrop", true));
        pic.findViewById(R.id.b_btn_01).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(pic).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(pic).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent crop = shadowOf(pic).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        ActivityController<CropImageActivity> cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup();
        AppDriver.run(1000);
        cropper.get().findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
        awaitFinish(cropper.get());
        shadowOf(pic).receiveResult(crop, shadowOf(cropper.get()).getResultCode(), shadowOf(cropper.get()).getResultIntent());

        awaitFinish(pic);
        assertEquals(Activity.RESULT_OK, shadowOf(pic).getResultCode());
        String url = shadowOf(pic).getResultIntent().getStringExtra("object");
        JsonNode kept = server.state().path("uploads").path("files").get(0);
        assertEquals(url, kept.path("url").asText());
        byte[] jpeg = Base64.decode(kept.path("imgStr").asText(), Base64.DEFAULT);
        Bitmap uploaded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(uploaded.getWidth(), uploaded.getHeight());
        assertNotNull(shadowOf(pic).getResultIntent().getParcelableExtra("uri"));
    }

    @Test
    public void aRefusedUploadShowsTheServersAnswerAndCloses() throws Exception {
        synchronized (server.state()) {
            ((ObjectNode) server.state().path("uploads")).put("maxBytes", 100);
        }
        // As a task's photo grid opens it: camera only.
        PicDialogActivity pic = AppDriver.launch(PicDialogActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PicDialogActivity.class).putExtra("hideGalleryPick", true));
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        picture(400, 300).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        AlertDialog dialog = noticeAfterShooting(pic, photo.toByteArray());
        assertEquals("图片太大，请重新选择", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.run(200);
        assertTrue(pic.isFinishing());
        assertEquals(0, server.state().path("uploads").path("files").size());
    }

    @Test
    public void aPictureThatCannotBeReadShowsAFailureAndCloses() throws Exception {
        PicDialogActivity pic = AppDriver.launch(PicDialogActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PicDialogActivity.class).putExtra("hideGalleryPick", true));
        noticeAfterShooting(pic, "not a picture".getBytes("UTF-8")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.run(200);
        assertTrue(pic.isFinishing());
    }

    /** Takes a photo whose file holds the given bytes, and waits for the notice that follows. */
    private static AlertDialog noticeAfterShooting(PicDialogActivity pic, byte[] photo) throws Exception {
        pic.findViewById(R.id.b_btn_02).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(pic).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = pic.getContentResolver().openOutputStream(output)) {
            out.write(photo);
        }
        shadowOf(pic).receiveResult(capture.intent, Activity.RESULT_OK, null);

        Dialog dialog = null;
        for (int i = 0; i < 100 && !(dialog instanceof AlertDialog); i++) {
            AppDriver.run(100);
            dialog = ShadowDialog.getLatestDialog();
        }
        assertTrue(dialog instanceof AlertDialog);
        return (AlertDialog) dialog;
    }

    private static Bitmap picture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                bitmap.setPixel(x, y, 0xff000000 | (x * 255 / width) << 16 | (y * 255 / height) << 8);
            }
        }
        return bitmap;
    }

    private static void installApp(Intent intent, String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example." + name;
        info.activityInfo.name = "com.example." + name + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private static void awaitFinish(Activity activity) throws InterruptedException {
        assertTrue(AppDriver.await(activity::isFinishing));
    }
}

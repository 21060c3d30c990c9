package com.tmall.mmaster.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;
import com.tmall.mmaster.adapter.ImgGridViewAdapter;
import com.tmall.mmaster.adapter.UploadImgGridViewAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;

/** The picture viewer, opened from the photo grids of the task screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImgActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void anUploadedPhotoOpensInTheViewerWhichDeletesIt() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        UploadImgGridViewAdapter grid = new UploadImgGridViewAdapter(screen, false);
        grid.addItem(null, null);
        File photo = folder.newFile();
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(photo)) {
            // A real 80×60 PNG, so the viewer has something to decode; the width check below
            // expects 80.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        grid.addItem("http://127.0.0.1/upload/1.jpg", Uri.fromFile(photo));

        // Cell 0 is bound here, and clicking its preview opens the viewer for a result.
        View cell = grid.getView(0, null, new GridView(screen));
        cell.findViewById(R.id.uploadPreviewLayout).performClick();
        ShadowActivity.IntentForResult open = shadowOf(screen).getNextStartedActivityForResult();
        // Request code 2002 is the one the viewer's result comes back under.
        assertEquals(2002, open.requestCode);

        // Robolectric doesn't run started activities, so the viewer is launched with the same
        // intent.
        ImgActivity viewer = AppDriver.launch(ImgActivity.class, open.intent);
        // Gives the viewer 500 ms to load the picture.
        AppDriver.run(500);
        assertEquals(80, ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.tenImgView)).getDrawable()).getBitmap().getWidth());
        viewer.findViewById(R.id.b_delete_image).performClick();
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // Deleting returns RESULT_OK with the cell's index, 0 here. The -1 default only shows if
        // the extra is missing.
        assertEquals(0, shadowOf(viewer).getResultIntent().getIntExtra("removeImgIndex", -1));
    }

    @Test
    public void aTaskPictureOpensForViewingOnly() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ImgGridViewAdapter grid = new ImgGridViewAdapter(screen);
        // A URL only, as task pictures come; opened this way the viewer hides delete.
        grid.setList(Collections.singletonList("http://127.0.0.1/upload/1.jpg"));

        View cell = grid.getView(0, null, new GridView(screen));
        cell.findViewById(R.id.upload_img_item_icon_container).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImgActivity.class.getName(), open.getComponent().getClassName());

        ImgActivity viewer = AppDriver.launch(ImgActivity.class, open);
        assertEquals(View.GONE, viewer.findViewById(R.id.b_delete_image).getVisibility());
        viewer.findViewById(R.id.img_close_btn).performClick();
        assertTrue(viewer.isFinishing());
    }
}

package com.tmall.mmaster.mui.component.loadingview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;
import com.tmall.mmaster.activity.MWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TMFlexibleLoadingDialogTest {

    @Test
    public void aScreensProgressShowsTheAnimatedLoadingDialog() {
        MWebActivity activity = AppDriver.launch(MWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MWebActivity.class));
        activity.showProgressBar();
        // The latest dialog shown must be the flexible loading dialog; any other dialog from
        // showProgressBar fails this cast.
        TMFlexibleLoadingDialog dialog = (TMFlexibleLoadingDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageView frame = (ImageView) dialog.findViewById(R.id.dialog_loading_frame);
        // The frame must hold an AnimationDrawable that has been started. A still image fails the
        // cast, and an unstarted animation fails the check.
        assertTrue(((AnimationDrawable) frame.getDrawable()).isRunning());
        activity.hideProgressBar();
        assertFalse(dialog.isShowing());
    }
}

package com.alibaba.mobileim.ui.imageviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.YWAccountType;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.ui.chat.ImageDetailFragment;
import com.alibaba.mobileim.ui.common.ImHostActivity;
import com.alibaba.mobileim.ui.common.PushNotificationHandler;
import com.alibaba.mobileim.utility.StoragePaths;
import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The image pager of an IM conversation and its pages (ImageDetailFragment). */
@RunWith(RobolectricTestRunner.class)
public class MultiImageFragmentTest {
    private static final IWxCallback IGNORE = new IWxCallback() {
        public void onSuccess(Object... result) {
        }

        public void onError(int code, String info) {
        }

        public void onProgress(int progress) {
        }
    };

    private ImHostActivity host;

    @Before
    public void signIn() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WXAPI.getIMKitInstance(YWAccountType.wx).getLoginService()
                .login(YWLoginParam.createLoginParam("master1", "token"), IGNORE);
        host = Robolectric.buildActivity(ImHostActivity.class).setup().get();
    }

    @After
    public void signOut() {
        PushNotificationHandler.release(); // the IM notification's, made by each message received
        shadowOf(Looper.getMainLooper()).idle();
        WXAPI.getIMKitInstance(YWAccountType.wx).getLoginService().logout(IGNORE);
    }

    /** An image message from a buyer; its image is a file written here, or none. */
    private static Message receiveImage(String from, String name, boolean written) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        if (written) {
            FileOutputStream out = new FileOutputStream(file);
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        Message message = new Message();
        message.setSubType(1);
        message.setContent(file.getAbsolutePath());
        message.setPreviewUrl(file.getAbsolutePath() + "_preview");
        WXAPI.getInstance().getConversationManager().receiveMessage(from, message);
        return message;
    }

    private void show(String conversationId, Message current) throws InterruptedException {
        MultiImageFragment fragment = MultiImageFragment.newInstance();
        Bundle args = new Bundle();
        args.putString(MultiImageFragment.CONVERSATION_ID, conversationId);
        args.putSerializable(MultiImageFragment.CURRENT_MESSAGE, current);
        fragment.setArguments(args);
        host.show(fragment);
        AppDriver.run(500); // the pages load their images in the background
    }

    /** The view of the pager's page of a message, once its image has loaded or failed. */
    private static View page(Message message) throws InterruptedException {
        View page = null;
        for (ImageDetailFragment detail : ImageDetailFragment.getInstanceList()) {
            if (detail.getImageId() == message.getMsgId()) {
                page = detail.getView();
            }
        }
        assertNotNull(page);
        for (int i = 0; i < 50 && page.findViewById(R.id.image_detail_default_view).getVisibility() == View.VISIBLE; i++) {
            AppDriver.run(100); // the first image decode in a test JVM is slow
        }
        return page;
    }

    @Test
    public void showsTheChosenImageOfTheConversationAndSavesIt() throws Exception {
        receiveImage("buyer_zhao", "first.png", true);
        WXAPI.getInstance().getConversationManager().receiveMessage("buyer_zhao", "看这张");
        Message second = receiveImage("buyer_zhao", "second.png", true);

        show("buyer_zhao", second);
        assertEquals("2/2", ((TextView) host.findViewById(R.id.multi_image_textview)).getText().toString());
        View page = page(second);
        ImageView image = page.findViewById(R.id.image_detail_view);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());

        host.findViewById(R.id.aliwx_title_button).performClick();
        String[] saved = new File(StoragePaths.albumDir).list();
        assertEquals(1, saved.length);
        // and it is offered to the media store (which Robolectric does not keep)
        ContentValues row = shadowOf(host.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(saved[0], row.getAsString(MediaStore.Images.ImageColumns.DISPLAY_NAME));

        host.findViewById(R.id.title_back).performClick();
        assertEquals(1, host.removals);
    }

    @Test
    public void anImageThatCannotBeLoadedShowsTheFailure() throws Exception {
        Message lost = receiveImage("buyer_qian", "lost.png", false);
        show("buyer_qian", lost);
        View page = page(lost);
        assertEquals(View.VISIBLE, page.findViewById(R.id.image_detail_download_fail_view).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.image_detail_download_fail_textview).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.image_detail_view).getVisibility());
    }

    @Test
    public void anUnknownConversationShowsNoImages() throws Exception {
        show("nobody", null);
        assertEquals("0/0", ((TextView) host.findViewById(R.id.multi_image_textview)).getText().toString());
    }

    @Test
    public void withoutAMountedCardTheViewerAsksForOneAndCloses() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        MultiImageFragment.mFailImageMap = null; // as at the first opening in the app's process
        show("buyer_sun", null);
        assertEquals("请插入SD卡", ShadowToast.getTextOfLatestToast());
        assertEquals(1, host.removals);
    }
}

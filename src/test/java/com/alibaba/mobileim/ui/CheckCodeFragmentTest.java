package com.alibaba.mobileim.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.ImContext;
import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.YWAccountType;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.constant.WXType.WXCommuType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.ui.common.ImHostActivity;
import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The click captcha: tap the two words in order to pass. */
@RunWith(RobolectricTestRunner.class)
public class CheckCodeFragmentTest {
    private ImHostActivity host;

    private static final IWxCallback IGNORE = new IWxCallback() {
        public void onSuccess(Object... result) {
        }

        public void onError(int code, String info) {
        }

        public void onProgress(int progress) {
        }
    };

    @Before
    public void signIn() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ImContext.getInstance().getNetworkState().setCommuType(WXCommuType.commu_wifi);
        WXAPI.getIMKitInstance(YWAccountType.wx).getLoginService()
                .login(YWLoginParam.createLoginParam("master1", "token"), IGNORE);
        host = Robolectric.buildActivity(ImHostActivity.class).setup().get();
    }

    @After
    public void signOut() {
        WXAPI.getIMKitInstance(YWAccountType.wx).getLoginService().logout(IGNORE);
    }

    private CheckCodeFragment show(String sessionId) throws InterruptedException {
        CheckCodeFragment fragment = CheckCodeFragment.newInstance();
        Bundle args = new Bundle();
        args.putString(CheckCodeFragment.EXTRA_SESSION_ID, sessionId);
        args.putInt(CheckCodeFragment.REQUEST_CODE, 7);
        fragment.setArguments(args);
        host.show(fragment);
        AppDriver.run(500); // the captcha image loads in the background
        return fragment;
    }

    /** A tap on the captcha image at a fraction of its width. */
    private void tap(View image, float fraction) {
        image.layout(0, 0, 200, 100);
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200 * fraction, 50, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingBothWordsInOrderPasses() throws Exception {
        CheckCodeFragment fragment = show("session1");
        ImageView image = host.findViewById(R.id.check_image);
        for (int i = 0; i < 50 && image.getDrawable() == null; i++) {
            AppDriver.run(100); // the first image decode in a test JVM is slow
        }
        assertNotNull(image.getDrawable());
        assertTrue(text(R.id.check_code_tag1).length() > 2);
        assertEquals(View.VISIBLE, host.findViewById(R.id.check_code_tag2).getVisibility());

        tap(image, 0.25f);
        assertEquals(host.getResources().getColor(R.color.aliwx_second_grade_color),
                ((TextView) host.findViewById(R.id.check_code_tag1)).getCurrentTextColor());
        assertFalse(host.isFinishing());

        tap(image, 0.75f);
        assertEquals("验证成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertFalse(fragment.isAdded());
    }

    @Test
    public void aWrongTapBringsANewCaptchaWithTheFailureHint() throws Exception {
        show("session2");
        String firstWord = text(R.id.check_code_tag1);
        tap(host.findViewById(R.id.check_image), 0.75f);
        AppDriver.run(500);
        assertEquals(View.VISIBLE, host.findViewById(R.id.check_code_fail).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.check_code_complete).getVisibility());
        assertFalse(firstWord.equals(text(R.id.check_code_tag1)));
    }

    @Test
    public void withoutASessionTheFailureIsShown() throws Exception {
        show("");
        assertEquals("验证码获取失败，请点击换一张", text(R.id.check_code_tag1));
        assertEquals(View.GONE, host.findViewById(R.id.check_code_tag2).getVisibility());
    }

    @Test
    public void offlineTheNoNetworkTextIsShown() throws Exception {
        ImContext.getInstance().getNetworkState().setCommuType(WXCommuType.commu_null);
        show("");
        assertEquals("当前网络不可用，请检查网络设置", text(R.id.check_code_tag1));
    }

    @Test
    public void cancelReportsCanceledToTheHost() throws Exception {
        CheckCodeFragment fragment = show("session3");
        host.findViewById(R.id.cancel_button).performClick();
        assertEquals(1, host.results.size());
        assertEquals(7, host.results.get(0)[0]);
        assertEquals(Activity.RESULT_CANCELED, host.results.get(0)[1]);
        assertNull(host.results.get(0)[2]);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(fragment.isAdded());
    }

    @Test
    public void passingReportsOkToTheHost() throws Exception {
        show("session4");
        tap(host.findViewById(R.id.check_image), 0.25f);
        tap(host.findViewById(R.id.check_image), 0.75f);
        assertEquals(1, host.results.size());
        assertEquals(7, host.results.get(0)[0]);
        assertEquals(Activity.RESULT_OK, host.results.get(0)[1]);
    }

    @Test
    public void aReplyAfterTheScreenIsLeftIsDropped() throws Exception {
        CheckCodeFragment fragment = show("session5");
        View image = host.findViewById(R.id.check_image);
        image.layout(0, 0, 200, 100);
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(host.results.isEmpty());
    }

    @Test
    public void signedOutTheScreenClosesWithoutACrash() throws Exception {
        signOut();
        CheckCodeFragment fragment = show("session6");
        assertFalse(fragment.isAdded());
    }
}

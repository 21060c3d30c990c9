package com.tmall.mmaster.activity;

import static com.tmall.mmaster.AppDriver.await;
import static com.tmall.mmaster.AppDriver.find;
import static com.tmall.mmaster.AppDriver.message;
import static com.tmall.mmaster.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;
import com.tmall.mmaster.application.MasterApplication;
import com.tmall.mmaster.dialog.PicDialogActivity;
import com.tmall.mmaster.service.LocationService;
import com.tmall.mmaster.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import gateway.GatewayServer;

/** An install task's screen: detail, sign-in, reservation, code verification, resend, call. */
@RunWith(RobolectricTestRunner.class)
public class TaskIdentifyActivityTest {

    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        server = startAsWorker();
    }

    @After
    public void tearDown() {
        stopAsWorker(server);
    }

    /** The gateway stand-in, the sample worker logged in (as the session store keeps a login), a place. */
    static GatewayServer startAsWorker() throws Exception {
        GatewayServer server = AppDriver.startGateway();
        AppDriver.logIn("token-" + AppDriver.WORKER);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        System.setProperty("location.latitude", "30.21");
        System.setProperty("location.longitude", "120.21");
        return server;
    }

    /** Undoes startAsWorker. */
    static void stopAsWorker(GatewayServer server) {
        server.stop();
        AppDriver.logOut();
        System.clearProperty("location.latitude");
        System.clearProperty("location.longitude");
    }

    static AlertDialog awaitDialog() throws InterruptedException {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Lets the location service the screen started report the phone's place to it. */
    static void locate(BaseActivity screen) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent start = null;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (LocationService.class.getName().equals(started.getComponent().getClassName())) {
                start = started;
            }
        }
        Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1);
        await(() -> screen.mLocationDTO.getLatitude() != 0);
    }

    /** Taps the view laid out right after the given one (a button the layout gives no id). */
    static void tapNext(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        parent.getChildAt(parent.indexOfChild(view) + 1).performClick();
    }

    /** Taps the upload grid's add square; returns the picture dialog's request. */
    static ShadowActivity.IntentForResult tapAddPhoto(Activity screen, int gridId) {
        GridView grid = (GridView) screen.findViewById(gridId);
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.uploadPickLayout).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PicDialogActivity.class.getName(), pick.intent.getComponent().getClassName());
        return pick;
    }

    /**
     * Adds a photo as the phone does: the grid's add square, the picture dialog's gallery button,
     * the gallery's picture, the upload. Returns the URL the server gave the photo.
     */
    static String pickPhoto(Activity screen, int gridId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "gallery.Pick";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK), gallery);
        File photo = new File(app.getCacheDir(), "photo.jpg");
        OutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ShadowActivity.IntentForResult pick = tapAddPhoto(screen, gridId);
        Activity picker = Robolectric.buildActivity(PicDialogActivity.class, pick.intent).setup().get();
        picker.findViewById(R.id.b_btn_01).performClick();
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        await(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        return shadowOf(picker).getResultIntent().getStringExtra("object");
    }

    /** Opens the task as the task list does, and waits for its detail. */
    private TaskIdentifyActivity open(Intent intent) throws InterruptedException {
        ShadowAlertDialog.reset();
        TaskIdentifyActivity screen = AppDriver.launch(TaskIdentifyActivity.class, intent);
        TextView name = (TextView) screen.findViewById(R.id.user_name);
        await(() -> name.length() > 0 || ShadowAlertDialog.getLatestAlertDialog() != null);
        return screen;
    }

    private TaskIdentifyActivity open(long taskId) throws InterruptedException {
        return open(new Intent().putExtra("taskId", taskId).putExtra("bizType", "jc_install").putExtra("size", 2));
    }

    @Test
    public void theDetailShowsTheCustomerTheReservationAndTheGoods() throws Exception {
        TaskIdentifyActivity screen = open(101);
        assertEquals("赵女士", text(screen, R.id.user_name));
        assertEquals("13900000101", text(screen, R.id.task_user_phoneno));
        assertEquals("浙江省杭州市滨江区江南大道 101 号", text(screen, R.id.task_user_address));
        assertEquals("2018-06-01 下午", text(screen, R.id.task_product_delivery_time));
        assertEquals("共2件商品", text(screen, R.id.task_titile_auction_count));
        assertTrue(screen.findViewById(R.id.task_identify_layout_sign_bt).isEnabled());
        ListView goods = (ListView) screen.findViewById(R.id.task_items_listview);
        assertEquals(2, goods.getAdapter().getCount());
        TextView firstTitle = (TextView) goods.getAdapter().getView(0, null, goods).findViewById(R.id.orderTitle);
        assertEquals("变频空调 1.5匹", firstTitle.getText().toString());
    }

    @Test
    public void anotherAppsIdentifyLinkOpensTheTaskByItsOwnIds() throws Exception {
        Activity splash = AppDriver.startSplash(new Intent(Intent.ACTION_VIEW,
                Uri.parse("app://identify?tpId=7002&outId=OUT0102&serviceType=2")));
        Intent next = AppDriver.awaitNextActivity(splash, 10000);
        assertEquals(TaskIdentifyActivity.class.getName(), next.getComponent().getClassName());
        TaskIdentifyActivity screen = open(next);
        assertEquals("钱先生", text(screen, R.id.user_name));
        assertEquals("2018-06-02 09:12", text(screen, R.id.task_identify_layout_sign_time));
        assertFalse(screen.findViewById(R.id.task_identify_layout_sign_bt).isEnabled());
    }

    @Test
    public void signingInAtTheDoorRecordsTimeAndPlace() throws Exception {
        TaskIdentifyActivity screen = open(101);
        locate(screen);
        screen.findViewById(R.id.task_identify_layout_sign_bt).performClick();
        await(() -> !screen.findViewById(R.id.task_identify_layout_sign_bt).isEnabled());
        assertEquals("上门签到成功。", ShadowToast.getTextOfLatestToast());
        ObjectNode task = find(server, "tasks", "id", 101);
        assertFalse(task.path("signTime").asText().isEmpty());
        assertEquals(30.21, task.path("signLatitude").asDouble(), 1e-9);
        assertEquals(120.21, task.path("signLongitude").asDouble(), 1e-9);
    }

    @Test
    public void aNewReservationIsKeptAndShownInTheDetail() throws Exception {
        TaskIdentifyActivity screen = open(101);
        ((View) screen.findViewById(R.id.task_product_delivery_time).getParent()).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, ((WheelView) picker.findViewById(R.id.wheelview)).getSeletedIndex());
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(2018, 5, 5);
        ((WheelView) picker.findViewById(R.id.wheelview)).setSeletion(2);
        picker.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> text(screen, R.id.task_product_delivery_time).equals("2018-06-05 晚上"));
        assertEquals("2018-06-05 晚上", text(screen, R.id.task_product_delivery_time));
        assertEquals(2, find(server, "tasks", "id", 101).path("resvTime").asInt());
        assertEquals("2018-06-05 晚上", text(open(101), R.id.task_product_delivery_time));
    }

    @Test
    public void theRightCodeWithAPhotoVerifiesTheTask() throws Exception {
        TaskIdentifyActivity screen = open(101);
        ((EditText) screen.findViewById(R.id.identifyCode)).setText("1010");
        String photo = pickPhoto(screen, R.id.uploadImgGridView);
        assertNotNull(photo);
        tapNext(screen.findViewById(R.id.uploadImgGridView));
        AlertDialog done = awaitDialog();
        assertEquals("核销成功", message(done));
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals(101L, MasterApplication.getInstance().getTaskBundle().getLong("doneTaskId"));
        ObjectNode task = find(server, "tasks", "id", 101);
        assertEquals(1, task.path("taskStatus").asInt());
        assertEquals(photo, task.path("workOrder").path("pictureUrls").path(0).asText());
        synchronized (server.state()) {
            assertEquals(photo, server.state().path("uploads").path("files").path(0).path("url").asText());
        }
    }

    @Test
    public void aWrongCodeIsRefusedAndTheTaskStaysOpen() throws Exception {
        TaskIdentifyActivity screen = open(101);
        ((EditText) screen.findViewById(R.id.identifyCode)).setText("9999");
        shadowOf(screen).receiveResult(tapAddPhoto(screen, R.id.uploadImgGridView).intent, Activity.RESULT_OK,
                new Intent().putExtra("object", server.url() + "/upload/1.jpg"));
        ShadowAlertDialog.reset();
        tapNext(screen.findViewById(R.id.uploadImgGridView));
        AlertDialog refused = awaitDialog();
        assertTrue(message(refused), message(refused).contains("核销码错误"));
        assertEquals(0, find(server, "tasks", "id", 101).path("taskStatus").asInt());
    }

    @Test
    public void anExpiredSessionSendsTheWorkerToTheLoginScreen() throws Exception {
        TaskIdentifyActivity screen = open(101);
        synchronized (server.state()) {
            ((ObjectNode) server.state().path("users").path(0)).put("accessToken", "token-renewed");
        }
        ((EditText) screen.findViewById(R.id.identifyCode)).setText("1010");
        shadowOf(screen).receiveResult(tapAddPhoto(screen, R.id.uploadImgGridView).intent, Activity.RESULT_OK,
                new Intent().putExtra("object", server.url() + "/upload/1.jpg"));
        ShadowAlertDialog.reset();
        tapNext(screen.findViewById(R.id.uploadImgGridView));
        AlertDialog expired = awaitDialog();
        assertEquals("登录已失效，请重新登录", message(expired));
        expired.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyCodeIsNotSent() throws Exception {
        TaskIdentifyActivity screen = open(101);
        tapNext(screen.findViewById(R.id.uploadImgGridView));
        assertEquals("请输入核销码", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anUnknownTaskShowsTheServersErrorAndCloses() throws Exception {
        TaskIdentifyActivity screen = open(199);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("任务不存在", message(error));
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void nonNumericIdsFromAnotherAppShowAParameterErrorAndClose() throws Exception {
        TaskIdentifyActivity screen = open(new Intent().putExtra("callApp", true).putExtra("cap_serviceType", "install")
                .putExtra("cap_outId", "OUT0102").putExtra("cap_tpId", "tp7002"));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(error);
        assertEquals("任务参数错误", message(error));
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theCodeIsSentAgainAndTheButtonWaitsAMinute() throws Exception {
        TaskIdentifyActivity screen = open(101);
        TextView button = (TextView) screen.findViewById(R.id.send_code);
        button.performClick();
        await(() -> !button.isEnabled());
        assertEquals("59s后重新获取", button.getText().toString());
        assertEquals(1, find(server, "tasks", "id", 101).path("codeSends").asInt());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(button.isEnabled());
        assertEquals("补发确认码", button.getText().toString());
    }

    @Test
    public void theCustomerIsCalled() throws Exception {
        TaskIdentifyActivity screen = open(101);
        Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:13900000101"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "dialer.Call";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(call, dialer);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ((View) screen.findViewById(R.id.task_user_phoneno).getParent()).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("139 0000 0101", message(confirm));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, started.getAction());
        assertEquals("tel:13900000101", started.getDataString());
    }
}

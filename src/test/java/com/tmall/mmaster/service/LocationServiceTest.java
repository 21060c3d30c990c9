package com.tmall.mmaster.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;
import com.tmall.mmaster.activity.TaskStoreIdentifyActivity;
import com.tmall.mmaster.activity.TaskStoreIdentifyActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import gateway.GatewayServer;

/** The location every 30 s, and its report to the server while a delivery is tracked. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startGateway();
        AppDriver.logIn("token-" + AppDriver.WORKER);
    }

    @After
    public void tearDown() {
        server.stop();
        AppDriver.logOut();
        locateAt(null, null);
    }

    /** The map-location setting: where the phone is (null, null: no location). */
    public static void locateAt(String latitude, String longitude) {
        if (latitude == null) {
            System.clearProperty("location.latitude");
            System.clearProperty("location.longitude");
        } else {
            System.setProperty("location.latitude", latitude);
            System.setProperty("location.longitude", longitude);
            System.setProperty("location.city", "杭州市");
        }
    }

    /**
     * Hands the LocationService intents the screens started to the service, as the system does
     * (creating it for the first), with its permissions granted; returns the service.
     */
    public static LocationService deliver(LocationService service) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LocationService.needPermissions);
        Intent intent;
        while ((intent = nextIntent()) != null) {
            if (service == null) {
                service = Robolectric.buildService(LocationService.class, intent).create().get();
            }
            service.onStartCommand(intent, 0, 1);
        }
        return service;
    }

    /** The next intent the screens started LocationService with (null: none). */
    public static Intent nextIntent() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && !LocationService.class.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    private JsonNode locations() {
        synchronized (server.state()) {
            return server.state().path("workerLocations").path("13800000000").deepCopy();
        }
    }

    @Test
    public void aTrackedDeliveryReportsTheWorkersLocationUntilItIsFinished() throws Exception {
        locateAt("30.2741", "120.1551");
        TaskStoreIdentifyActivity screen = AppDriver.launch(TaskStoreIdentifyActivity.class,
                new Intent().putExtra("taskId", 201L));
        AppDriver.await(() -> AppDriver.text(screen, R.id.consumer_name_tv).length() > 0);
        screen.deliveryToggle(null);
        TaskStoreIdentifyActivityTest.confirm();
        AppDriver.await(() -> "确认送达".equals(AppDriver.text(screen, R.id.status_btn)));
        LocationService service = deliver(null);

        AppDriver.await(() -> locations().size() == 1);
        assertEquals(30.2741, locations().path(0).path("latitude").asDouble(), 1e-9);
        assertEquals(120.1551, locations().path(0).path("longitude").asDouble(), 1e-9);
        assertEquals(1, AppDriver.find(server, "tasks", "id", 201).path("track").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        AppDriver.await(() -> locations().size() == 2);
        assertEquals(2, locations().size());

        screen.deliveryToggle(null);
        TaskStoreIdentifyActivityTest.confirm();
        AppDriver.await(() -> screen.findViewById(R.id.right_vg).getVisibility() == View.VISIBLE);
        deliver(service);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        AppDriver.run(500);
        assertEquals(2, locations().size());
        assertEquals(2, AppDriver.find(server, "tasks", "id", 201).path("track").size());
    }

    @Test
    public void aStopWhileThePermissionsAreDeniedKeepsTheLocationOff() throws Exception {
        locateAt("30.2741", "120.1551");
        final List<Intent> fixes = new ArrayList<Intent>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                fixes.add(intent);
            }
        }, new IntentFilter(LocationService.BROADCAST));
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(LocationService.needPermissions);
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        service.onStartCommand(new Intent(), 0, 1);
        service.onStartCommand(new Intent().putExtra("action", "stop"), 0, 2);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LocationService.needPermissions);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, fixes.size());
    }
}

package com.tmall.mmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;
import com.tmall.mmaster.service.LocationService;
import com.tmall.mmaster.service.LocationServiceTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The debug menu: the location service switched on and off with its log, and the test page. */
@RunWith(RobolectricTestRunner.class)
public class DebugMenuActivityTest {

    @After
    public void tearDown() {
        // Clears the fixed position so later tests locate nowhere.
        LocationServiceTest.locateAt(null, null);
    }

    @Test
    public void theLocationToggleLogsEachFixUntilSwitchedOff() throws Exception {
        // Latitude then longitude; the log below prints longitude first.
        LocationServiceTest.locateAt("30.2741", "120.1551");
        DebugMenuActivity screen = AppDriver.launch(DebugMenuActivity.class, new Intent());
        TextView log = screen.findViewById(R.id.result_location);
        ToggleButton toggle = screen.findViewById(R.id.tb_location);

        toggle.setChecked(true);
        // Runs the service the toggle started; it is destroyed at the end of the test.
        LocationService service = LocationServiceTest.deliver(null);
        AppDriver.run(300);
        // The first fix is logged as index 1, longitude before latitude.
        assertEquals("Start Location \nindex=1, 120.1551,30.2741\n", log.getText().toString());

        toggle.setChecked(false);
        // Switching off sends the service a "stop" action in an intent, not a stopService.
        Intent stop = LocationServiceTest.nextIntent();
        assertEquals("stop", stop.getStringExtra("action"));
        // The log is emptied when switching off.
        assertEquals("", log.getText().toString());
        // Destroyed by hand, since nothing else ends the built service.
        service.onDestroy();
    }

    @Test
    public void theHybridTestPageOpens() {
        DebugMenuActivity screen = AppDriver.launch(DebugMenuActivity.class, new Intent());
        screen.findViewById(R.id.btn_hybrid_test).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(MWebActivity.class.getName(), page.getComponent().getClassName());
        // Only the path end is checked, so the host can differ between setups.
        assertTrue(page.getStringExtra("url").endsWith("/hybridtest"));
    }
}

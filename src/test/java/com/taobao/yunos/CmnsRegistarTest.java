package com.taobao.yunos;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * YunOS push registration: only a YunOS device of version 2.9 or later registers, and unregister
 * drops a kept token, so that the next registration binds the service again.
 */
@RunWith(RobolectricTestRunner.class)
public class CmnsRegistarTest {

    @After
    public void tearDown() {
        // The version is a system property that checkDevice reads on each call, so it is cleared
        // to keep the next test on a non-YunOS device.
        System.clearProperty("ro.yunos.version");
    }

    @Test
    public void onlyAYunOsOfVersion29OrLaterQualifies() {
        // With no version property at all, the device does not count as YunOS.
        assertFalse(CmnsRegistar.checkDevice(RuntimeEnvironment.getApplication()));
        System.setProperty("ro.yunos.version", "3.0.1");
        assertTrue(CmnsRegistar.checkDevice(RuntimeEnvironment.getApplication()));
        System.setProperty("ro.yunos.version", "2.9");
        assertTrue(CmnsRegistar.checkDevice(RuntimeEnvironment.getApplication()));
        System.setProperty("ro.yunos.version", "2.8.5");
        assertFalse(CmnsRegistar.checkDevice(RuntimeEnvironment.getApplication()));
        System.setProperty("ro.yunos.version", "3"); // too short to read a version from
        assertFalse(CmnsRegistar.checkDevice(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void unregisterDropsAKeptToken() {
        Application app = RuntimeEnvironment.getApplication();
        // The token goes where unregister looks for it: preferences "pref_cmns", key
        // "cmns_device_token". commit writes it synchronously, so it is in place before unregister
        // runs.
        app.getSharedPreferences("pref_cmns", Context.MODE_MULTI_PROCESS).edit()
                .putString("cmns_device_token", "cmns-token-1").commit();
        CmnsRegistar.unregister(app);
        // hasCmnsDeviceToken reads the same preferences, so a kept token would make this true.
        assertFalse(CmnsRegistar.hasCmnsDeviceToken(app));
    }
}

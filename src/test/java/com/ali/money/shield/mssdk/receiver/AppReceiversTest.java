package com.ali.money.shield.mssdk.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.ali.money.shield.mssdk.api.SecurityManager;
import com.ali.money.shield.mssdk.bean.AppVirusScanInfo;
import com.ali.money.shield.mssdk.core.DeviceRiskChecker;
import com.ali.money.shield.mssdk.db.AppCatalog;
import com.fasterxml.jackson.databind.JsonNode;
import com.tmall.mmaster.AppDriver;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import gateway.GatewayServer;

/**
 * The security SDK's app watch: an installed app is scanned by the scan service, a removed one is
 * reported to it and dropped from the catalogue. (The SDK keeps its first context for good, so
 * the steps share one app.)
 */
@RunWith(RobolectricTestRunner.class)
public class AppReceiversTest {

    private static GatewayServer server;

    @BeforeClass
    public static void startGateway() throws Exception {
        server = AppDriver.startGateway();
    }

    @AfterClass
    public static void stopGateway() {
        server.stop();
    }

    @Test
    public void installedAppsAreScannedAndRemovedOnesReported() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        install(context, "com.example.fakebank");
        install(context, "com.example.notes");
        // as Utils.antiTrojan starts the SDK for a signed-in user
        Map<String, Object> config = new HashMap<String, Object>();
        config.put("userId", "13800000000");
        config.put("dailyIndex", 2);
        config.put("onlineIndex", 0);
        config.put("ttid", "test");
        config.put("envMode", 0);
        SecurityManager.getInstance(context).init(config);
        await(() -> DeviceRiskChecker.initDone);

        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.fakebank")));
        // the SDK's own first scan waits 5 s after its start: this one is the install's
        await(() -> record(context, "com.example.fakebank") != null, 3000);
        AppVirusScanInfo verdict = record(context, "com.example.fakebank");
        assertTrue(verdict.isVirus);
        assertEquals("Trojan.FakeBank", verdict.virusName);
        assertTrue(!record(context, "com.example.notes").isVirus);

        // the service does not take the report: the app stays in the catalogue for a later try
        String gateway = System.getProperty("mtop.gateway");
        System.setProperty("mtop.gateway", "http://127.0.0.1:9");
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
        AppDriver.run(1500);
        assertTrue(record(context, "com.example.notes") != null);
        System.setProperty("mtop.gateway", gateway);

        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.fakebank")));
        await(() -> record(context, "com.example.fakebank") == null, 5000);
        JsonNode reported = lastUninstall();
        assertEquals("com.example.fakebank", reported.path("pkgName").asText());
        assertTrue(reported.has("uninstallTime"));
    }

    private static void install(Context context, String pkgName) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkgName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkgName;
        info.applicationInfo.name = pkgName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private static AppVirusScanInfo record(Context context, String pkgName) {
        for (AppVirusScanInfo info : AppCatalog.getInstance(context).queryAll()) {
            if (pkgName.equals(info.pkgName)) {
                return info;
            }
        }
        return null;
    }

    private static JsonNode lastUninstall() {
        synchronized (server.state()) {
            JsonNode uninstalls = server.state().path("mssdk").path("uninstalls");
            return uninstalls.get(uninstalls.size() - 1).deepCopy();
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        await(condition, 10000);
    }

    private static void await(BooleanSupplier condition, long millis) throws InterruptedException {
        for (long waited = 0; waited < millis && !condition.getAsBoolean(); waited += 100) {
            AppDriver.run(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}

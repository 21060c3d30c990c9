package com.taobao.wswitch.xcmd.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.taobao.wswitch.business.ConfigContainer;
import com.taobao.wswitch.model.Config;
import com.tmall.mmaster.AppDriver;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import gateway.GatewayServer;
import mtopsdk.mtop.cache.config.CacheConfigManager;
import mtopsdk.mtop.xcommand.XcmdEventMgr;

/** Server commands (x-commands) that update config groups from the CDN. */
@RunWith(RobolectricTestRunner.class)
public class WswitchXcmdExListenerTest {

    static final String GROUP = "mtopsdk_apicache_blockinfo";
    private static GatewayServer server;

    @BeforeClass
    public static void startGateway() throws Exception {
        // the config centre works only for an app key, which the security box holds
        System.setProperty("securityguard.appkey.0", "infra-test-key");
        server = AppDriver.startGateway();
    }

    @AfterClass
    public static void stopGateway() {
        System.clearProperty("securityguard.appkey.0");
        server.stop();
    }

    @Test
    public void anUpdateCommandFetchesTheNewGroupFromTheCdn() throws Exception {
        // Builds on the version the start fetched, so the update is always newer.
        long next = awaitGroup() + 1;
        // The CDN file maps the block name to a JSON string whose v is the new version.
        putCdnFile(server, "/tfscom/cfg/" + next, "{\"block-order\":\"{\\\"v\\\":" + next
                + ",\\\"url\\\":\\\"cdn.example/apicache/block-order\\\"}\"}");
        // av 3 and cv 7 become the x-command version "3|7".
        XcmdEventMgr.getInstance().onNewXcmd(command("/cfg/" + next, next, 1, "3", "7"));

        // The group version and the x-command version both change asynchronously.
        await(() -> version() == next && "3|7".equals(ConfigContainer.getInstance().getXcmdVersion()));
        assertEquals("3|7", ConfigContainer.getInstance().getXcmdVersion());
        JsonNode receipt = lastReceipt();
        assertEquals(String.valueOf(next), receipt.path("version").asText());
        // A successful receipt carries the version and no error code.
        assertFalse(receipt.has("errorCode"));
        // the group's change reaches the API-cache settings
        await(() -> CacheConfigManager.getInstance().getApiCacheBlockConfigByBlockName("block-order").v == next);
    }

    @Test
    public void aGroupMissingOnTheCdnIsReceiptedAsFailed() throws Exception {
        long before = awaitGroup();
        // Nothing is put at /cfg/none, so the download fails.
        XcmdEventMgr.getInstance().onNewXcmd(command("/cfg/none", before + 1, 1, null, null));

        await(() -> lastReceipt() != null && String.valueOf(before + 1).equals(lastReceipt().path("version").asText()));
        assertEquals("CDN_FILE_DOWNLOAD_FAILED", lastReceipt().path("errorCode").asText());
        // The failed update leaves the group at its old version.
        assertEquals(before, version());
    }

    @Test
    public void aCommandForAGroupTheAppNeverAskedForIsIgnored() throws Exception {
        awaitGroup();
        int receipts = server.state().path("wswitch").path("receipts").size();
        // A group the app never asked for: nothing may be stored and no receipt sent.
        XcmdEventMgr.getInstance().onNewXcmd("{\"f\":\"u\",\"d\":[{\"g\":\"other_group\",\"r\":\"/cfg/other\",\"v\":\"1\",\"s\":5,\"i\":1}]}");
        // There is no event to wait for, so the app runs for 1.5 s before checking that nothing
        // happened.
        AppDriver.run(1500);
        assertNull(ConfigContainer.getInstance().getValidConfigByGroupName("other_group"));
        assertEquals(receipts, server.state().path("wswitch").path("receipts").size());
    }

    /** An update of the group to version v, content at path, receipt asked for (flag 1). */
    public static String command(String path, long v, long id, String av, String cv) {
        // av and cv are added only when av is given, and cv only together with it.
        return "{\"f\":\"u\"" + (av == null ? "" : ",\"av\":\"" + av + "\",\"cv\":\"" + cv + "\"") + ",\"d\":[{\"g\":\""
                + GROUP + "\",\"r\":\"" + path + "\",\"v\":\"" + v + "\",\"s\":1,\"i\":" + id + ",\"oi\":[" + id + "]}]}";
    }

    public static void putCdnFile(GatewayServer server, String path, String content) {
        // The CDN map sits in the server's state, so it is written under that state's lock.
        synchronized (server.state()) {
            ((ObjectNode) server.state().path("cdn")).put(path, content);
        }
    }

    /** Waits for the group the app's start fetches; returns its version. */
    public static long awaitGroup() throws InterruptedException {
        // Version 0 means the group is not loaded yet; 1 or more means the start's fetch has
        // arrived.
        await(() -> version() >= 1);
        return version();
    }

    public static long version() {
        Config config = ConfigContainer.getInstance().getConfigByGroupName(GROUP);
        // A missing group reads as version 0.
        return config == null ? 0 : config.getVersion();
    }

    private static JsonNode lastReceipt() {
        synchronized (server.state()) {
            JsonNode receipts = server.state().path("wswitch").path("receipts");
            // null while no receipt has arrived; otherwise a copy of the latest one.
            return receipts.size() == 0 ? null : receipts.get(receipts.size() - 1).deepCopy();
        }
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // A false from AppDriver.await fails the test.
        assertTrue(AppDriver.await(condition));
    }
}

package com.taobao.wswitch.xcmd.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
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

/**
 * The config centre, started by the gateway client at the app's start, fetches the client's
 * API-cache group; its change broadcast reaches CacheConfigReceiver, which fetches the block's
 * details from the CDN. A server command (x-command) updates the group the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class WswitchXcmdExListenerTest {

    private static final String GROUP = "mtopsdk_apicache_blockinfo";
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
    public void theStartLoadsTheApiCacheSettingsOfTheConfigGroup() throws Exception {
        await(() -> CacheConfigManager.getInstance().getApiCacheBlockConfigByBlockName("block-order") != null);
        assertTrue(CacheConfigManager.getInstance().getApiCacheBlockConfigByBlockName("block-order").v >= 1);
        assertNotNull(CacheConfigManager.getInstance().getApiCacheDoByApiInfo("mtop.tmall.fuwufront.msf.getTaskDetail", "1.0"));
    }

    @Test
    public void anUpdateCommandFetchesTheNewGroupFromTheCdn() throws Exception {
        await(() -> version() >= 1);
        XcmdEventMgr.getInstance().onNewXcmd("{\"f\":\"u\",\"av\":\"3\",\"cv\":\"7\",\"d\":[{\"g\":\"" + GROUP
                + "\",\"r\":\"/wswitch/mtopsdk_apicache_blockinfo/2\",\"v\":\"2\",\"s\":1,\"i\":1,\"oi\":[1]}]}");

        await(() -> version() == 2);
        assertEquals("3|7", ConfigContainer.getInstance().getXcmdVersion());
        JsonNode receipt = lastReceipt();
        assertEquals(GROUP, receipt.path("group").asText());
        assertFalse(receipt.has("errorCode"));
        // the group's change reaches the API-cache settings
        await(() -> CacheConfigManager.getInstance().getApiCacheBlockConfigByBlockName("block-order") != null
                && CacheConfigManager.getInstance().getApiCacheBlockConfigByBlockName("block-order").v == 2);
    }

    @Test
    public void aGroupMissingOnTheCdnIsReceiptedAsFailed() throws Exception {
        await(() -> version() >= 1);
        long before = version();
        XcmdEventMgr.getInstance().onNewXcmd("{\"f\":\"u\",\"av\":\"3\",\"cv\":\"8\",\"d\":[{\"g\":\"" + GROUP
                + "\",\"r\":\"/wswitch/none\",\"v\":\"9\",\"s\":5,\"i\":1}]}");

        await(() -> lastReceipt() != null && "9".equals(lastReceipt().path("version").asText()));
        assertEquals("CDN_FILE_DOWNLOAD_FAILED", lastReceipt().path("errorCode").asText());
        assertEquals(before, version());
    }

    @Test
    public void aCommandForAGroupTheAppNeverAskedForIsIgnored() throws Exception {
        int receipts = receipts();
        XcmdEventMgr.getInstance().onNewXcmd("{\"f\":\"u\",\"d\":[{\"g\":\"other_group\",\"r\":\"/wswitch/other\",\"v\":\"1\",\"s\":5,\"i\":1}]}");
        AppDriver.run(1500);
        assertEquals(null, ConfigContainer.getInstance().getValidConfigByGroupName("other_group"));
        assertEquals(receipts, receipts());
    }

    private static long version() {
        Config config = ConfigContainer.getInstance().getConfigByGroupName(GROUP);
        return config == null ? 0 : config.getVersion();
    }

    private static int receipts() {
        synchronized (server.state()) {
            return server.state().path("wswitch").path("receipts").size();
        }
    }

    private static JsonNode lastReceipt() {
        synchronized (server.state()) {
            JsonNode receipts = server.state().path("wswitch").path("receipts");
            return receipts.size() == 0 ? null : receipts.get(receipts.size() - 1).deepCopy();
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            AppDriver.run(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}

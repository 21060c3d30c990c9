package mtopsdk.mtop.cache.config;

import static com.taobao.wswitch.xcmd.listener.WswitchXcmdExListenerTest.await;
import static com.taobao.wswitch.xcmd.listener.WswitchXcmdExListenerTest.awaitGroup;
import static com.taobao.wswitch.xcmd.listener.WswitchXcmdExListenerTest.command;
import static com.taobao.wswitch.xcmd.listener.WswitchXcmdExListenerTest.putCdnFile;
import static com.taobao.wswitch.xcmd.listener.WswitchXcmdExListenerTest.version;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tmall.mmaster.AppDriver;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gateway.GatewayServer;
import mtopsdk.mtop.xcommand.XcmdEventMgr;

/**
 * The API-cache config group's change broadcast: the receiver fetches each newer block's details
 * from the CDN into the gateway client's API-cache settings.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheConfigReceiverTest {

    /**
     * One gateway is shared by every test in the class. It is started once before them and stopped
     * after them.
     */
    private static GatewayServer server;

    @BeforeClass
    public static void startGateway() throws Exception {
        // The property is set before the gateway starts. It is cleared in stopGateway so it does
        // not leak into other test classes.
        System.setProperty("securityguard.appkey.0", "infra-test-key");
        server = AppDriver.startGateway();
    }

    @AfterClass
    public static void stopGateway() {
        System.clearProperty("securityguard.appkey.0");
        server.stop();
    }

    @Test
    public void theGroupFetchedAtTheStartSetsTheApiCache() throws Exception {
        awaitGroup();
        await(() -> CacheConfigManager.getInstance().getApiCacheBlockConfigByBlockName("block-order") != null);
        assertTrue(CacheConfigManager.getInstance().getApiCacheBlockConfigByBlockName("block-order").v >= 1);
        assertNotNull(CacheConfigManager.getInstance().getApiCacheDoByApiInfo("mtop.tmall.fuwufront.msf.getTaskDetail", "1.0"));
    }

    @Test
    public void aBlockWhoseDetailsAreNotOnTheCdnIsLeftOut() throws Exception {
        // The command's version must be above the current group's version to count as a change.
        // For example, 5 gives 6.
        long next = awaitGroup() + 1;
        // The group file names a block whose details address has no file on the CDN, so fetching
        // its details fails.
        putCdnFile(server, "/tfscom/cfg/gone-" + next,
                "{\"block-gone\":\"{\\\"v\\\":1,\\\"url\\\":\\\"cdn.example/apicache/block-gone\\\"}\"}");
        XcmdEventMgr.getInstance().onNewXcmd(command("/cfg/gone-" + next, next, 1, null, null));

        // The version reaching next shows the command was taken. The extra run gives the failed
        // detail fetch time to finish before the absence is checked.
        await(() -> version() == next);
        AppDriver.run(1500);
        assertNull(CacheConfigManager.getInstance().getApiCacheBlockConfigByBlockName("block-gone"));
    }
}

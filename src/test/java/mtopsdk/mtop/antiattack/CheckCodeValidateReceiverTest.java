package mtopsdk.mtop.antiattack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tmall.mmaster.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mtopsdk.mtop.MtopProxyBase;

/** The entered anti-attack check code reaches the gateway client's check-code hook. */
@RunWith(RobolectricTestRunner.class)
public class CheckCodeValidateReceiverTest {

    /**
     * A copy-on-write list lets the test thread read size and items without a lock, even if the
     * listener adds from another thread.
     */
    private final List<CheckCodeDO> validated = new CopyOnWriteArrayList<CheckCodeDO>();

    @After
    public void tearDown() {
        // The listener is static, so it is reset to keep later tests from recording into this
        // test's list.
        MtopProxyBase.checkCodeValidateListener = null;
    }

    @Test
    public void anEnteredCodeIsHandedToTheClient() throws Exception {
        MtopProxyBase.checkCodeValidateListener = validated::add;
        send(code("/check/1", "8Kq2"));

        // The code polls in 100 ms slices for up to 30 rounds, about 3 s. It stops as soon as the
        // code arrives.
        for (int i = 0; i < 30 && validated.isEmpty(); i++) {
            AppDriver.run(100);
        }
        assertEquals(1, validated.size());
        assertEquals("8Kq2", validated.get(0).checkCode);
    }

    @Test
    public void anEmptyCodeIsDropped() throws Exception {
        MtopProxyBase.checkCodeValidateListener = validated::add;
        // Both an empty code and a broadcast whose extra is null must reach nothing.
        send(code("/check/1", ""));
        send(null);

        // There is no event to wait for when nothing should arrive, so the test runs a fixed 1000
        // ms before checking.
        AppDriver.run(1000);
        assertTrue(validated.isEmpty());
    }

    private static CheckCodeDO code(String path, String code) {
        CheckCodeDO checkCode = new CheckCodeDO();
        checkCode.checkPath = path;
        checkCode.checkCode = code;
        return checkCode;
    }

    private static void send(CheckCodeDO checkCode) {
        Intent intent = new Intent("mtopsdk.mtop.antiattack.checkcode.validate.broadcast_action");
        intent.putExtra("checkcode", checkCode);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }
}

package com.alibaba.mobileim.ui.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.mobileim.ImContext;
import com.alibaba.mobileim.channel.constant.WXType.WXCommuType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The title bar's network warning follows the IM network state. */
@RunWith(RobolectricTestRunner.class)
public class NetWarnMonitorTest {

    @Test
    public void warnsWhileThereIsNoNetwork() {
        final StringBuilder shown = new StringBuilder();
        IStateTitleView title = new IStateTitleView() {
            public void showNetWarn() {
                shown.append("warn;");
            }

            public void hiderNetWarn() {
                shown.append("hide;");
            }
        };
        NetWarnMonitor monitor = new NetWarnMonitor(title, RuntimeEnvironment.getApplication());
        ImContext.getInstance().getNetworkState().setCommuType(WXCommuType.commu_null);
        // State changes reach the title through the main looper, so it is idled after each change.
        shadowOf(Looper.getMainLooper()).idle();
        ImContext.getInstance().getNetworkState().setCommuType(WXCommuType.commu_wifi);
        shadowOf(Looper.getMainLooper()).idle();
        // After release the monitor must stop reacting: the last loss of network adds no second
        // warn.
        monitor.release();
        ImContext.getInstance().getNetworkState().setCommuType(WXCommuType.commu_null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("warn;hide;", shown.toString());
    }
}

package com.alibaba.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.MessageDigest;
import java.util.Arrays;

/** Calls from the native library, dispatched by command number. */
@RunWith(RobolectricTestRunner.class)
public class JNIUtilTest {

    /**
     * Fills a node the way the native side would and dispatches it; answers come back in the
     * node's result fields.
     */
    private static CallJavaNode call(int cmd, byte[] a1, byte[] a2, String s1, long l1) {
        CallJavaNode node = new CallJavaNode();
        node.cmd = cmd;
        node.a1 = a1;
        node.a2 = a2;
        node.s1 = s1;
        node.l1 = l1;
        JNIUtil.callJavaFunc(node);
        return node;
    }

    @Test
    public void answersTheNativeCommands() throws Exception {
        byte[] data = "hello".getBytes("UTF-8");
        // Command 1 answers with the MD5 digest of a1.
        assertArrayEquals(MessageDigest.getInstance("MD5").digest(data), call(1, data, null, null, 0).ra1);

        call(10, null, null, "lastSync", 42L);
        // Command 10 stores l1 under the name s1; command 11 reads it back.
        assertEquals(42L, call(11, null, null, "lastSync", 0).rl1);
        // For a name never stored, 11 gives back the l1 it was passed, here -1.
        assertEquals(-1L, call(11, null, null, "neverStored", -1L).rl1);

        byte[] key = "k3y".getBytes("UTF-8");
        byte[] encoded = call(3, data, key, null, 0).ra1;
        assertFalse(Arrays.equals(data, encoded));
        // Command 4 undoes 3 with the same key: the round trip must return the input.
        assertArrayEquals(data, call(4, encoded, key, null, 0).ra1);

        assertEquals(1, call(7, null, null, null, 0).rcode);
    }

    @Test
    public void anUnknownCommandLeavesTheNodeAlone() {
        // An unknown command leaves every result field at its default.
        CallJavaNode node = call(99, new byte[]{1}, null, "x", 5);
        assertNull(node.ra1);
        assertEquals(0, node.rl1);
        assertEquals(0, node.rcode);
    }
}

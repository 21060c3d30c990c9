// Stand-in for the push SDK's spread helper: a number below the bound, fixed per device token
// (MurmurHash3 of the token), so devices spread their reconnects.
package org.android.agoo.util;

public class MurmurHashUtil {

    public static long getRandom(long bound, String deviceToken) {
        if (bound <= 0) {
            return 0;
        }
        long hash = murmur3(deviceToken == null ? new byte[0] : deviceToken.getBytes()) & 0xffffffffL;
        return hash % bound;
    }

    private static int murmur3(byte[] data) {
        int h = 0;
        int i = 0;
        for (; i + 4 <= data.length; i += 4) {
            int k = (data[i] & 0xff) | (data[i + 1] & 0xff) << 8 | (data[i + 2] & 0xff) << 16 | data[i + 3] << 24;
            h ^= mix(k);
            h = Integer.rotateLeft(h, 13) * 5 + 0xe6546b64;
        }
        int k = 0;
        switch (data.length - i) {
            case 3:
                k ^= (data[i + 2] & 0xff) << 16;
            case 2:
                k ^= (data[i + 1] & 0xff) << 8;
            case 1:
                k ^= data[i] & 0xff;
                h ^= mix(k);
            default:
                break;
        }
        h ^= data.length;
        h ^= h >>> 16;
        h *= 0x85ebca6b;
        h ^= h >>> 13;
        h *= 0xc2b2ae35;
        return h ^ (h >>> 16);
    }

    private static int mix(int k) {
        k *= 0xcc9e2d51;
        k = Integer.rotateLeft(k, 15);
        return k * 0x1b873593;
    }
}

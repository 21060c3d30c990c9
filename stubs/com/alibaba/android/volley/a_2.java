// Stand-in for the image library's cache type, kept under the name its callers use (no clear name
// is known): a is a cache entry (a the bytes, d and e the hard and soft expiry times).
package com.alibaba.android.volley;

public interface a_2 {

    class a {
        public byte[] a;
        public long d;
        public long e;
    }
}

// Stand-in for the image library's image loader, kept under the name its callers use: b is the
// memory cache of bitmaps it asks (a(url) gets, a(url, bitmap) puts).
package com.alibaba.android.volley.a;

import android.graphics.Bitmap;

public class h {

    public interface b {
        Bitmap a(String url);

        void a(String url, Bitmap bitmap);
    }
}

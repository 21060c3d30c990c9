// Stand-in for the single-sign-on wrapper's picture download. The stand-in reaches no network, so
// there is no picture.
package com.taobao.android.ssologinwrapper.remote;

import android.graphics.Bitmap;

public class RemoteImageRequest {

    public Bitmap getRemoteBitMap(String url) {
        return null;
    }
}

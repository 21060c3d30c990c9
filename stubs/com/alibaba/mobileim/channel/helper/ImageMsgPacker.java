// Stand-in for the IM SDK's image message packer: the size an image is compressed to for sending.
package com.alibaba.mobileim.channel.helper;

import android.content.Context;
import android.graphics.Rect;

public class ImageMsgPacker {
    private static final int COMPRESS_NORMAL = 0;

    public ImageMsgPacker(Context context) {
    }

    public int getCompressType() {
        return COMPRESS_NORMAL;
    }

    /** Bounds an image is scaled down into. */
    public Rect getCompressRect(int compressType) {
        return new Rect(0, 0, 800, 800);
    }
}

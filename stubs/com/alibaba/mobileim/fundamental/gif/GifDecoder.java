// Stand-in for the IM SDK's GIF decoder: decodes the first frame only (the platform's decoder).
package com.alibaba.mobileim.fundamental.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GifDecoder {
    private static final int STATUS_OK = 0;
    private static final int STATUS_FORMAT_ERROR = 1;

    private final List<GifFrame> frames = new ArrayList<GifFrame>();

    public int read(InputStream in) {
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        if (bitmap == null) {
            return STATUS_FORMAT_ERROR;
        }
        // Only one frame, with a fixed delay of 100, is ever added here, while the SDK's decoder
        // yields a frame for each frame of the GIF.
        frames.add(new GifFrame(bitmap, 100));
        return STATUS_OK;
    }

    public List<GifFrame> getFrames() {
        return frames;
    }
}

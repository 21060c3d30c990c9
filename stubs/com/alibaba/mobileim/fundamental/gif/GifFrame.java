// Stand-in for the IM SDK's decoded GIF frame: an image and how long it shows.
package com.alibaba.mobileim.fundamental.gif;

import android.graphics.Bitmap;

public class GifFrame {
    private final Bitmap image;
    private final int delay;

    public GifFrame(Bitmap image, int delay) {
        this.image = image;
        this.delay = delay;
    }

    public Bitmap getImage() {
        return image;
    }
}

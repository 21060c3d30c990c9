// Stand-in for the IM SDK's GIF view: shows the first frame (frames are not animated).
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alibaba.mobileim.fundamental.gif.GifFrame;

import java.util.List;

public class GifView extends ImageView {
    private List<GifFrame> frames;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFrames(List<GifFrame> frames) {
        this.frames = frames;
    }

    public void startPlay() {
        if (frames != null && !frames.isEmpty()) {
            setImageBitmap(frames.get(0).getImage());
        }
    }
}

// Stand-in for the IM SDK's GIF view of the image pager: shows the first frame while playing.
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alibaba.mobileim.fundamental.gif.GifFrame;

import java.util.List;

public class MutliImageGifView extends ImageView {
    private List<GifFrame> frames;

    public MutliImageGifView(Context context, AttributeSet attrs) {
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

    /**
     * The SDK's view stops its running animation here; this stub never animates, so the body is
     * empty.
     */
    public void stopPlay() {
    }

    public void recycle() {
        setImageBitmap(null);
        frames = null;
    }
}

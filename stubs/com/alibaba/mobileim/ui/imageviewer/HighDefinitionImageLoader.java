// Stand-in for the IM SDK's loader of full-size chat images: reads a local path or a file/http URL
// on a background thread and hands the image (or its GIF frames) to the view while the view is
// registered with the ListenerManager; an unreadable image is an error.
package com.alibaba.mobileim.ui.imageviewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.ChannelContext;
import com.alibaba.mobileim.fundamental.gif.GifDecoder;
import com.alibaba.mobileim.ui.chat.view.ILoadBigImageView;
import com.alibaba.mobileim.utility.ImageScaler;
import com.alibaba.mobileim.utility.ListenerManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HighDefinitionImageLoader {
    private static HighDefinitionImageLoader instance;

    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized HighDefinitionImageLoader getInstance() {
        if (instance == null) {
            instance = new HighDefinitionImageLoader();
        }
        return instance;
    }

    /** False (nothing to load) for an empty url. */
    public synchronized boolean load(final ILoadBigImageView view, long msgId, final String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        ListenerManager.getInstance().register(view);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String location = new File(url).isAbsolute() ? "file://" + url : url;
                byte[] data = ChannelContext.getHttpChannel().syncGet(location, null);
                if (!ListenerManager.getInstance().isRegistered(view)) {
                    return;
                }
                if (data == null) {
                    view.notifyError(url);
                } else if ("GIF".equals(ImageScaler.detectImageType(data))) {
                    GifDecoder decoder = new GifDecoder();
                    decoder.read(new ByteArrayInputStream(data));
                    view.onLoadGif(decoder.getFrames(), data, url);
                } else {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    view.onLoadImage(bitmap, url);
                }
            }
        });
        return true;
    }

    /** Stops loading; a later load starts again. */
    public synchronized void release() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}

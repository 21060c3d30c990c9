// Stand-in for the image library's view: an ImageView that loads a URI (file, content or http)
// on a background thread, downsampled to the view's size when the pipeline config says so.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.listener.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Set;

public class SimpleDraweeView extends ImageView {

    private Uri uri;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageURI(final Uri uri) {
        this.uri = uri;
        setImageDrawable(null);
        if (uri == null) {
            return;
        }
        // Uninitialised, this loads with no listeners or downsampling; Fresco's own view throws
        // when built before Fresco.initialize.
        ImagePipelineConfig config = Fresco.getConfig();
        final Set<RequestListener> listeners = config != null
                ? config.getRequestListeners() : Collections.<RequestListener>emptySet();
        final boolean downsample = config != null && config.isDownsampleEnabled();
        for (RequestListener listener : listeners) {
            listener.onRequestStart(uri.toString());
        }
        new Thread("SimpleDraweeView") {
            public void run() {
                try {
                    final Bitmap bitmap = decode(read(uri), downsample);
                    post(new Runnable() {
                        public void run() {
                            if (uri.equals(SimpleDraweeView.this.uri)) {
                                setImageBitmap(bitmap);
                            }
                        }
                    });
                    for (RequestListener listener : listeners) {
                        listener.onRequestSuccess(uri.toString());
                    }
                } catch (Exception e) {
                    for (RequestListener listener : listeners) {
                        listener.onRequestFailure(uri.toString(), e);
                    }
                }
            }
        }.start();
    }

    private byte[] read(Uri uri) throws Exception {
        String scheme = uri.getScheme();
        InputStream in = "http".equals(scheme) || "https".equals(scheme)
                ? new URL(uri.toString()).openStream()
                : getContext().getContentResolver().openInputStream(uri);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private Bitmap decode(byte[] data, boolean downsample) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (downsample && getWidth() > 0 && getHeight() > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= getWidth()
                    && options.outHeight / (options.inSampleSize * 2) >= getHeight()) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}

// Stand-in for the image library's entry point (the served library needs native code that
// Robolectric doesn't load): keeps the pipeline config that SimpleDraweeView loads images with.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

public class Fresco {

    private static ImagePipelineConfig config;

    public static void initialize(Context context, ImagePipelineConfig imagePipelineConfig) {
        config = imagePipelineConfig;
    }

    public static ImagePipelineConfig getConfig() {
        return config;
    }
}

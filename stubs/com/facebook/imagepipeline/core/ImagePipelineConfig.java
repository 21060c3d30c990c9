// Stand-in for the image library's pipeline settings: downsampling and request listeners.
package com.facebook.imagepipeline.core;

import android.content.Context;

import com.facebook.imagepipeline.listener.RequestListener;

import java.util.Collections;
import java.util.Set;

public class ImagePipelineConfig {

    private final boolean downsampleEnabled;
    private final Set<RequestListener> requestListeners;

    private ImagePipelineConfig(Builder builder) {
        downsampleEnabled = builder.downsampleEnabled;
        requestListeners = builder.requestListeners;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored in this stub, unlike Fresco, whose builder rejects a null one.
        return new Builder();
    }

    public boolean isDownsampleEnabled() {
        return downsampleEnabled;
    }

    public Set<RequestListener> getRequestListeners() {
        return requestListeners;
    }

    public static class Builder {

        private boolean downsampleEnabled;
        private Set<RequestListener> requestListeners = Collections.emptySet();

        public Builder setDownsampleEnabled(boolean downsampleEnabled) {
            this.downsampleEnabled = downsampleEnabled;
            return this;
        }

        public Builder setRequestListeners(Set<RequestListener> requestListeners) {
            this.requestListeners = requestListeners;
            return this;
        }

        public ImagePipelineConfig build() {
            return new ImagePipelineConfig(this);
        }
    }
}

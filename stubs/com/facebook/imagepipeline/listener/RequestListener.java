// Stand-in for the image library's request listener: told when an image load starts and ends.
package com.facebook.imagepipeline.listener;

public interface RequestListener {

    /**
     * Fresco's listener gets the request object and a request id, not a URI string.
     */
    void onRequestStart(String uri);

    void onRequestSuccess(String uri);

    void onRequestFailure(String uri, Throwable throwable);
}

// Stand-in for the file-upload SDK's set-up: the context and environment it runs in.
package com.uploader.portal;

import android.content.Context;

public class UploaderDependencyImpl {

    private final Context context;
    private final UploaderEnvironmentImpl environment;

    public UploaderDependencyImpl(Context context, UploaderEnvironmentImpl environment) {
        this.context = context;
        this.environment = environment;
    }
}

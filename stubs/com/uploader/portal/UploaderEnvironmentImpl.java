// Stand-in for the file-upload SDK's environment: the host overrides the app's version, key and
// environment.
package com.uploader.portal;

import android.content.Context;

public class UploaderEnvironmentImpl {

    protected final Context context;

    public UploaderEnvironmentImpl(Context context) {
        this.context = context;
    }

    public String getAppVersion() {
        return null;
    }

    public String getAppKey() {
        return null;
    }

    public int getEnvironment() {
        return 0;
    }
}

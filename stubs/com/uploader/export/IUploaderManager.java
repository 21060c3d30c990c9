// Stand-in for the file-upload SDK's manager.
package com.uploader.export;

import android.content.Context;
import android.os.Handler;

import com.uploader.portal.UploaderDependencyImpl;

public interface IUploaderManager {

    boolean isInitialized();

    boolean initialize(Context context, UploaderDependencyImpl dependency);

    /** Uploads on a background thread; the listener hears on that thread (handler is not used). */
    boolean uploadAsync(IUploaderTask task, ITaskListener listener, Handler handler);

    boolean cancelAsync(IUploaderTask task);
}

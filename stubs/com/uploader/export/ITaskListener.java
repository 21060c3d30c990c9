// Stand-in for the file-upload SDK's task callbacks.
package com.uploader.export;

public interface ITaskListener {

    void onWait(IUploaderTask task);

    void onStart(IUploaderTask task);

    void onResume(IUploaderTask task);

    void onPause(IUploaderTask task);

    void onSuccess(IUploaderTask task, ITaskResult result);

    void onFailure(IUploaderTask task, TaskError error);

    void onProgress(IUploaderTask task, int progress);

    void onCancel(IUploaderTask task);
}

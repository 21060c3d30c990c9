/*
 * Singleton uploader that sends a zipped log file through the uploader library. The manager is set
 * up on first use, each file gets a task tagged with business code "motu-debug-log", and the task
 * is queued asynchronously. The library's success, failure and cancel callbacks are passed on to a
 * FileUploadListener. startUpload must run before upload or cancel, because it stores the manager
 * and the current task that both of them use.
 */
package com.taobao.tao.log.collect;

import android.util.Log;

import com.taobao.tao.log.TLogInitializer;
import com.taobao.tao.log.TLogResponseUtils;
import com.uploader.export.ITaskListener;
import com.uploader.export.ITaskResult;
import com.uploader.export.IUploaderManager;
import com.uploader.export.IUploaderTask;
import com.uploader.export.TaskError;
import com.uploader.export.UploaderCreator;
import com.uploader.portal.UploaderDependencyImpl;
import com.uploader.portal.UploaderEnvironmentImpl;

import java.util.Map;

/**
 * 文件上传
 */
public class LogFileUploaderImp extends LogFileUploader {
    private static final LogFileUploaderImp INSTANCE = new LogFileUploaderImp();
    private static final String TAG = "TLog.LogFileUploaderImp";
    private static final String BIZCODE = "motu-debug-log";
    /**
     * Used only when zipping fails, as the parameters of the error response sent from startUpload.
     */
    private Map<String, String> mParmas;

    /**
     * 设置参数
     */
    public LogFileUploaderImp setParams(Map<String, String> params) {
        // Returns the shared instance rather than this, so chained calls always reach the
        // singleton.
        this.mParmas = params;
        return INSTANCE;
    }

    public static LogFileUploaderImp getInstance() {
        return INSTANCE;
    }

    /**
     * Holds the most recently started task; cancel targets only this one.
     */
    private IUploaderTask uploadTask;
    private IUploaderManager uploadManager;

    /**
     * 上传任务实现类，每次需要上传的文件需要都需要创建该实例，传递给中间件
     */
    class UploadTask implements IUploaderTask {
        public String bizType;
        public String filePath;
        public String fileType;

        public String getBizType() {
            return bizType;
        }

        @Override
        public String getFilePath() {
            return filePath;
        }

        public String getFileType() {
            return fileType;
        }

        @Override
        public Map<String, String> getMetaInfo() {
            // No extra metadata is attached to the task.
            return null;
        }
    }

    /**
     * 任务监听回调，交由上层处理
     */
    class TaskListenerImp implements ITaskListener {
        FileUploadListener listener;

        TaskListenerImp(FileUploadListener listener) {
            this.listener = listener;
        }

        @Override
        public void onWait(IUploaderTask uploaderTask) {

        }

        @Override
        public void onStart(IUploaderTask uploaderTask) {

        }

        @Override
        public void onResume(IUploaderTask uploaderTask) {

        }

        @Override
        public void onPause(IUploaderTask uploaderTask) {

        }

        @Override
        public void onSuccess(IUploaderTask uploaderTask, ITaskResult result) {
            if (listener != null) {
                // Reports the local path of the uploaded file together with the remote URL from
                // the result.
                listener.onSucessed(uploaderTask.getFilePath(), result.getFileUrl());
            }
        }

        @Override
        public void onFailure(IUploaderTask uploaderTask, TaskError taskError) {
            if (listener != null) {
                listener.onError(taskError.code, taskError.subcode, taskError.info);
            }
        }

        @Override
        public void onProgress(IUploaderTask uploaderTask, int progress) {

        }

        @Override
        public void onCancel(IUploaderTask uploaderTask) {
            if (listener != null) {
                // A cancel is reported as an error with code "cancel" and subcode "1", so
                // listeners need only the two outcome callbacks.
                listener.onError("cancel", "1", "the upload task is canceled!");
            }
        }
    }

    @Override
    public void upload(String fileName, FileUploadListener listener) {
        Log.i(TAG, "the file " + fileName + " is addTask to the uploader thread!");
        // fileName is only logged; the task submitted is the one stored by startUpload.
        uploadManager.uploadAsync(uploadTask, new TaskListenerImp(listener), null);
    }

    @Override
    public void cancel() {
        // Does nothing if no upload has been started yet.
        if (uploadTask != null && uploadManager != null) {
            uploadManager.cancelAsync(uploadTask);
        }
    }

    @Override
    public void startUpload(final String fileName, final FileUploadListener listener) {
        uploadManager = UploaderCreator.get();
        // The manager is initialized once; later calls reuse it with its existing environment.
        if (!uploadManager.isInitialized()) {
            UploaderEnvironmentImpl environment = new UploaderEnvironmentImpl(TLogInitializer.getContext()) {

                @Override
                public String getAppVersion() {
                    return TLogInitializer.getAppVersion();
                }

                @Override
                public String getAppKey() {
                    return TLogInitializer.getAppkey();
                }

                @Override
                public int getEnvironment() {
                    return 0;
                }
            };
            uploadManager.initialize(TLogInitializer.getContext(), new UploaderDependencyImpl(TLogInitializer.getContext(), environment));
        }

        UploadTask uploadTask = new UploadTask();
        uploadTask.bizType = BIZCODE;
        uploadTask.fileType = ".log";
        String path = zipFile(fileName);
        if (path != null) {
            uploadTask.filePath = path;
        } else {
            uploadTask.filePath = fileName;
            // The fallback to the raw file is also reported through TLogResponseUtils, using the
            // parameters given to setParams.
            TLogResponseUtils.sendResponse(65534, "", "7", mParmas, false, null);
        }
        // Stored before submitting, so upload queues this task and cancel can reach it.
        this.uploadTask = uploadTask;
        upload(uploadTask.filePath, listener);
    }

}

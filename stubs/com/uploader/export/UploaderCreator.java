// Stand-in for the file-upload SDK: files go through the gateway client as the call
// uploader.file.upload {"bizType", "fileType", "fileName", "content" (Base64)}, whose data
// {"url"} is the uploaded file's address. A gateway refusal is a failure with its code and
// message; a task cancelled before it is sent ends with onCancel.
package com.uploader.export;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import com.uploader.portal.UploaderDependencyImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;

public class UploaderCreator {

    private static final Manager MANAGER = new Manager();

    public static IUploaderManager get() {
        return MANAGER;
    }

    private static final class Manager implements IUploaderManager {
        private volatile Context context;
        private final Set<IUploaderTask> cancelled =
                Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<IUploaderTask, Boolean>()));

        @Override
        public boolean isInitialized() {
            return context != null;
        }

        @Override
        public boolean initialize(Context context, UploaderDependencyImpl dependency) {
            this.context = context;
            return true;
        }

        @Override
        public boolean uploadAsync(final IUploaderTask task, final ITaskListener listener, Handler handler) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    upload(task, listener);
                }
            }, "uploader").start();
            return true;
        }

        @Override
        public boolean cancelAsync(IUploaderTask task) {
            cancelled.add(task);
            return true;
        }

        private void upload(IUploaderTask task, ITaskListener listener) {
            listener.onStart(task);
            Request request = new Request();
            request.bizType = task.getBizType();
            request.fileType = task.getFileType();
            File file = new File(task.getFilePath());
            request.fileName = file.getName();
            try {
                request.content = Base64.encodeToString(read(file), Base64.NO_WRAP);
            } catch (Exception e) {
                listener.onFailure(task, error("FILE_READ_FAILED", "1", String.valueOf(e)));
                return;
            }
            if (cancelled.remove(task)) {
                listener.onCancel(task);
                return;
            }
            MtopResponse response = Mtop.instance(context).build(request, null).reqMethod(MethodEnum.POST).syncRequest();
            if (!response.isApiSuccess() || response.getDataJsonObject() == null) {
                listener.onFailure(task, error(response.getRetCode(), "1", response.getRetMsg()));
                return;
            }
            final String url = response.getDataJsonObject().optString("url");
            listener.onProgress(task, 100);
            listener.onSuccess(task, new ITaskResult() {
                @Override
                public String getFileUrl() {
                    return url;
                }
            });
        }

        private static TaskError error(String code, String subcode, String info) {
            TaskError error = new TaskError();
            error.code = code;
            error.subcode = subcode;
            error.info = info;
            return error;
        }

        private static byte[] read(File file) throws java.io.IOException {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        }
    }

    public static class Request implements IMTOPDataObject {
        public String API_NAME = "uploader.file.upload";
        public String VERSION = "1.0";
        public boolean NEED_ECODE = false;
        public boolean NEED_SESSION = false;
        public String bizType;
        public String fileType;
        public String fileName;
        public String content;
    }
}

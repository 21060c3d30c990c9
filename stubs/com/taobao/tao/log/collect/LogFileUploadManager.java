// Stand-in for the remote-log SDK's upload queue: the files a command names are uploaded one
// after the other by the SDK's uploader (LogFileUploaderImp); each result goes back to the server
// as an upload reply (command 2) with {"fileName", "url"}, or the uploader's error.
package com.taobao.tao.log.collect;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.taobao.tao.log.TLogCommandPareser;
import com.taobao.tao.log.TLogResponseUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LogFileUploadManager {

    private static LogFileUploadManager instance;

    private final Set<String> files = new LinkedHashSet<String>();
    private Map<String, String> reportParams;
    private boolean forceUpload;

    public static synchronized LogFileUploadManager getInstances(Context context) {
        if (instance == null) {
            instance = new LogFileUploadManager();
        }
        return instance;
    }

    public synchronized void setReportParams(Map<String, String> params) {
        this.reportParams = params;
    }

    public synchronized void addFiles(List<String> paths) {
        for (String path : paths) {
            addFile(path);
        }
    }

    /** A path that is no file is left out. */
    public synchronized void addFile(String path) {
        if (path != null && new File(path).isFile()) {
            files.add(path);
        }
    }

    /** Upload also without Wi-Fi (the stand-in uploads either way). */
    public synchronized void isForceUpload(boolean force) {
        this.forceUpload = force;
    }

    public synchronized int getUploadTaskCount() {
        return files.size();
    }

    /** Uploads the queued files in order, on a background thread, and empties the queue. */
    public synchronized void startUpload() {
        final List<String> queue = new ArrayList<String>(files);
        final Map<String, String> params = reportParams;
        files.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String path : queue) {
                    uploadOne(path, params);
                }
            }
        }, "tlog-upload").start();
    }

    private void uploadOne(final String path, final Map<String, String> params) {
        final Object done = new Object();
        final boolean[] finished = new boolean[1];
        LogFileUploaderImp.getInstance().setParams(params).startUpload(path, new FileUploadListener() {
            @Override
            public void onSucessed(String filePath, String fileUrl) {
                JSONObject data = new JSONObject();
                data.put("fileName", path);
                data.put("url", fileUrl);
                TLogResponseUtils.sendResponse(TLogCommandPareser.UPLOAD_LOG_RES, "", "0", params, true, data);
                finish();
            }

            @Override
            public void onError(String code, String subcode, String info) {
                TLogResponseUtils.sendResponse(TLogCommandPareser.UPLOAD_LOG_RES, info, code, params, false, null);
                finish();
            }

            private void finish() {
                synchronized (done) {
                    finished[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            long end = System.currentTimeMillis() + 60000;
            while (!finished[0] && System.currentTimeMillis() < end) {
                try {
                    done.wait(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}

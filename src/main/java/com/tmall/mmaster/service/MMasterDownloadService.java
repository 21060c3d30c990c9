/*
 * Downloads an APK over HTTP in a started Android service, then posts a notification and opens the
 * package installer. onStartCommand reads the intent extras and either starts a download (type 1)
 * or raises the cancel flag (type 2). downloadApkFile copies the bytes on a new thread under a
 * static lock, into a ".temp" file that is renamed when complete. The success, failure and cancel
 * notifications all use id 101, so each replaces the one before. The optional md5 check and the
 * install step run through the main-thread handler, which onCreate must create before any download
 * starts.
 */
package com.tmall.mmaster.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.tmall.mmaster.R;
import com.tmall.mmaster.util.FileUtils;
import com.tmall.mmaster.util.LogUtils;
import com.tmall.mmaster.widget.DialogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MMasterDownloadService extends Service {

    private static final String TAG = "MMasterDownloadService";

    /**
     * Static monitor shared by every instance, so a second download thread waits here instead of
     * copying at the same time as the first.
     */
    private static Integer newVersionLock = new Integer(0);

    private final String FILE_MMASTER_APK = "mmaster.apk";
    /**
     * A plain Binder with no methods, so a bound client has nothing to call; the service is driven
     * only through start intents.
     */
    private final IBinder mBinder;

    /**
     * Created in onCreate on the main thread; the download thread posts toasts and the md5 check
     * and install step through it.
     */
    private Handler handler;

    /**
     * Written by a type-2 start command on the main thread and polled by the download thread
     * between reads.
     */
    private boolean cancelDownload = false;
    /**
     * Set inside the worker thread and reset in its finally block; downloadApkFile checks it
     * before spawning a new thread.
     */
    private boolean isDownloading = false;

    public MMasterDownloadService() {
        mBinder = new Binder();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.mBinder;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Defaults to 1, so an intent without downloadType starts a download.
            int type = 1;
            try {
                type = intent.getIntExtra("downloadType", 1);
            } catch (Exception e) {
            }

            switch (type) {
                case 1:
                    try {
                        String downLink = intent.getStringExtra("url");
                        String appName = intent.getStringExtra("name");

                        String notifyTitle = intent.getStringExtra("notifyTitle");
                        String md5 = intent.getStringExtra("md5");
                        // Falls back to the launcher icon when the extra is absent, as it is in
                        // the retry intents built below.
                        int notifyIcon = intent.getIntExtra("notifyIcon", R.drawable.ic_launcher);

                        // The title is also passed on as the stored file name, so an empty title
                        // saves the file as mmaster.apk.
                        if (TextUtils.isEmpty(notifyTitle)) {
                            notifyTitle = FILE_MMASTER_APK;
                        }

                        // Without a URL nothing is downloaded.
                        if (!TextUtils.isEmpty(downLink)) {
                            this.downloadApkFile(downLink, appName, notifyIcon, notifyTitle, md5);
                        }


                    } catch (Exception e) {
                        LogUtils.log(TAG, e.getMessage());
                    }

                    break;
                case 2:
                    // Only raises the flag; the download thread sees it after its next read
                    // returns and does the cleanup itself.
                    this.cancelDownload = true;
                    break;
                default:
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Shows the toast even when a download is already running, then returns early in that case;
     * otherwise the thread downloads, verifies and hands the file to the installer.
     */
    private void downloadApkFile(final String strurl, final String name, final int icon, final String apkName, final String md5) {
        DialogUtils.showToast(this, "正在下载" + name);
        // 为了把同一时间的下载控制在一个线程当中
        if (isDownloading) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (newVersionLock) {
                    String tmpMessage;
                    try {
                        isDownloading = true;
                        tmpMessage = getString(R.string.downloading_msg) + name;
                        URL url = new URL(strurl);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestMethod("GET");
                        urlConnection.setDoOutput(false);
                        // Connecting and reading each give up after 15 seconds (15 * 1000 ms); a
                        // timeout arrives as an IOException and takes the failure path.
                        urlConnection.setConnectTimeout(15 * 1000);
                        urlConnection.setReadTimeout(15 * 1000);
                        urlConnection.connect();
                        // The final and temp files both come from getStorageFile with the same
                        // second argument 1, so the rename at the end stays in one directory.
                        File apkFile = FileUtils.getStorageFile(MMasterDownloadService.this, 1, apkName);

                        // A null file ends the thread with the need_memory toast only: no failure
                        // notification, and the service keeps running.
                        if (apkFile == null) {
                            LogUtils.log("TMDownloadService", "getExternalFile == NULL, apkName = " + apkName);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtils.showToast(MMasterDownloadService.this, getString(R.string.need_memory));
                                }
                            });
                            return;
                        }
                        if (apkFile.exists()) {
                            apkFile.delete();
                        }
                        // Bytes go to apkName + ".temp" first; only a transfer that reaches end of
                        // stream is renamed to apkName, so a partial file never carries the final
                        // name.
                        File tajApkFileTemp = FileUtils.getStorageFile(MMasterDownloadService.this, 1, apkName + ".temp");

                        if (tajApkFileTemp.exists()) {
                            tajApkFileTemp.delete();
                        }
                        // If the temp file cannot be created, the thread returns without a toast
                        // or notification.
                        if (!tajApkFileTemp.createNewFile()) return;
                        FileOutputStream fos = new FileOutputStream(tajApkFileTemp);
                        InputStream is = urlConnection.getInputStream();
                        // Reads in chunks of up to 40 KB (1024 * 40 = 40960 bytes).
                        byte[] buf = new byte[1024 * 40];
                        int bytesRead;
                        while ((bytesRead = is.read(buf)) > 0) {
                            // Checked once per chunk, before that chunk is written, so a stalled
                            // connection delays the cancel until the 15-second read timeout.
                            if (cancelDownload) {
                                fos.close();
                                tajApkFileTemp.delete();
                                // Cleared so the next download does not stop on its first chunk.
                                cancelDownload = false;
                                cancelDownloadApk(icon, strurl, name);
                                stopSelf();
                                return;
                            }
                            fos.write(buf, 0, bytesRead);
                        }
                        urlConnection.disconnect();
                        fos.close();
                        tajApkFileTemp.renameTo(FileUtils.getStorageFile(MMasterDownloadService.this, 1, apkName));
                        // Posted before the md5 check, so it appears even when verification later
                        // fails; the failure notification then replaces it under the same id 101.
                        showDownloadSuccess(name, icon, apkName);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                File tempFile = FileUtils.getStorageFile(MMasterDownloadService.this, 1, apkName);
                                if (tempFile.exists()) {
                                    // An empty or absent md5 skips verification; otherwise the
                                    // computed hash must equal the given string exactly, case
                                    // included.
                                    if (!TextUtils.isEmpty(md5)) {
                                        String serverMD5 = FileUtils.getFileMd5(tempFile.getAbsolutePath());
                                        if (!md5.equals(serverMD5)) {
                                            downloadApkFail(icon, strurl, name);
                                            stopSelf();
                                            return;
                                        }
                                    }
                                    dealInstall(tempFile);
                                }
                            }
                        });
                    } catch (MalformedURLException e) {
                        // Both a malformed URL and any I/O error lead to the same failure toast
                        // and notification, then stop the service.
                        downloadApkFail(icon, strurl, name);
                        stopSelf();
                    } catch (IOException e) {
                        downloadApkFail(icon, strurl, name);
                        stopSelf();
                    } finally {
                        // Runs on every exit path, including the early returns, so a later request
                        // can start a new download.
                        isDownloading = false;
                    }
                }
            }
        }).start();
    }

    private void dealInstall(File file) {
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context, and the
        // read grant lets the installer open a content URI.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(apkUri(file), "application/vnd.android.package-archive");
        startActivity(intent);
        stopSelf();
    }

    /** The installer reads the apk through the FileProvider from API 24 on. */
    private Uri apkUri(File file) {
        // The authority is the package name plus ".fileprovider" and must match the FileProvider
        // the app declares, or getUriForFile throws.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file)
                : Uri.fromFile(file);
    }

    /**
     * The tap intent re-sends a type-1 start with only url and name, so a retry saves as
     * mmaster.apk with the launcher icon and no md5 check.
     */
    private void cancelDownloadApk(int icon, String url, String name) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancel(101);
        Intent intent = new Intent(this, MMasterDownloadService.class);
        intent.putExtra("downloadType", 1);
        intent.putExtra("name", name);
        intent.putExtra("url", url);
        // The cancel and failure paths both use getService with request code 34, so they share one
        // PendingIntent whose extras the latest call overwrites.
        PendingIntent pendingIntent = PendingIntent.getService(this, 34, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String dowanloadTitle = name + getString(R.string.cancele);
        Notification notify2 = new Notification.Builder(this)
                .setAutoCancel(true)
                .setContentTitle(dowanloadTitle)
                .setContentText("")
                .setSmallIcon(icon)
                .setWhen(System.currentTimeMillis())
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .build();
        manager.notify(101, notify2);
    }

    /**
     * Same notification and retry intent as the cancel case, plus a toast posted to the main
     * thread, since this is also called from the download thread.
     */
    private void downloadApkFail(int icon, String url, String name) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                DialogUtils.showToast(MMasterDownloadService.this, getString(R.string.failed));
            }
        });
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancel(101);
        Intent intent = new Intent(this, MMasterDownloadService.class);
        intent.putExtra("downloadType", 1);
        intent.putExtra("name", name);
        intent.putExtra("url", url);
        PendingIntent pendingIntent = PendingIntent.getService(this, 34, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String dowanloadTitle = name + getString(R.string.failed);
        Notification notify2 = new Notification.Builder(this)
                .setAutoCancel(true)
                .setContentTitle(dowanloadTitle)
                .setContentText("")
                .setSmallIcon(icon)
                .setWhen(System.currentTimeMillis())
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .build();
        manager.notify(101, notify2);
    }


    private void showDownloadSuccess(String name, int icon, String apkFileName) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Built from the final file before the md5 check, so the notification opens the installer
        // on it whether or not it later passes.
        File apkFile = FileUtils.getStorageFile(this, 1, apkFileName);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(apkUri(apkFile), "application/vnd.android.package-archive");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 34, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String dowanloadTitle = name + getString(R.string.download_success_msg);
        Notification notify2 = new Notification.Builder(this)
                .setAutoCancel(true)
                .setContentTitle(dowanloadTitle)
                .setContentText("")
                .setSmallIcon(icon)
                .setWhen(System.currentTimeMillis())
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .build();
        manager.notify(101, notify2);
    }
}

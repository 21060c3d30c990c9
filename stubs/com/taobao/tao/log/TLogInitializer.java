// Stand-in for the remote-log SDK's set-up: it runs in the app's context as the gateway client
// holds it, with the client's app key and version and the signed-in user's nick. Log files live
// in <files>/tlog (assist files in <files>/tlog/assist); the controller holds the switches the
// server's commands set. No app-defined commands are registered (the app registers none).
package com.taobao.tao.log;

import android.content.Context;
import android.provider.Settings;

import com.taobao.login4android.Login;

import java.io.File;

import mtopsdk.mtop.global.SDKConfig;

public class TLogInitializer {

    private static final Controller CONTROLLER = new Controller();

    public static Context getContext() {
        return SDKConfig.getInstance().getGlobalContext();
    }

    public static String getAppkey() {
        return SDKConfig.getInstance().getGlobalAppKey();
    }

    public static String getAppVersion() {
        return SDKConfig.getInstance().getGlobalAppVersion();
    }

    /** The stand-in has no channel id. */
    public static String getTTID() {
        return null;
    }

    public static String getUTDID() {
        Context context = getContext();
        return context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getUserNick() {
        return Login.getNick();
    }

    public static String getPath() {
        Context context = getContext();
        return context == null ? null : new File(context.getFilesDir(), "tlog").getAbsolutePath();
    }

    public static String getAssistPath() {
        String path = getPath();
        return path == null ? null : path + File.separator + "assist";
    }

    /** Deletes the log files. */
    public static void delete() {
        String path = getPath();
        File[] files = path == null ? null : new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }

    public static ITLogController getTLogControler() {
        return CONTROLLER;
    }

    public static CommandListener getCommandParser(String serviceName) {
        return null;
    }

    /** The log switches as the server's commands leave them. */
    static final class Controller implements ITLogController {
        private volatile boolean open;
        private volatile boolean destroyed;
        private volatile String level = "ERROR";
        private volatile java.util.Map<String, String> modules;
        private volatile long endTime;

        @Override
        public void destroyLog(boolean destroy) {
            destroyed = destroy;
        }

        @Override
        public void openLog(boolean open) {
            this.open = open;
        }

        @Override
        public void setLogLevel(String level) {
            this.level = level;
        }

        @Override
        public String getLogLevel(String module) {
            String moduleLevel = module == null || modules == null ? null : modules.get(module);
            return moduleLevel != null ? moduleLevel : level;
        }

        @Override
        public void setModuleFilter(java.util.Map<String, String> modules) {
            this.modules = modules;
        }

        @Override
        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }
    }
}

// Stand-in for the remote-log SDK's helpers. Log files are <name>_<yyyyMMdd>.tlog in the log
// folder (network-library logs in its "tnet" folder); a request names the days (yyyyMMdd) or the
// number of days back from today. A module list "a:LEVEL,b:LEVEL" becomes levels by module.
package com.taobao.tao.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TLogUtils {

    public static List<String> getFilePath(String fileName, int numberOfDay, String[] days) {
        return find(TLogInitializer.getPath(), fileName, numberOfDay, days);
    }

    public static List<String> getTnetFilePath(String fileName, int numberOfDay, String[] days) {
        String path = TLogInitializer.getPath();
        return find(path == null ? null : path + File.separator + "tnet", fileName, numberOfDay, days);
    }

    /** The assist files of the given days (all of them for no days). */
    public static List<String> getAssistFilePath(String folder, String[] days) {
        List<String> files = new ArrayList<String>();
        File[] listed = folder == null ? null : new File(folder).listFiles();
        if (listed != null) {
            for (File file : listed) {
                if (file.isFile() && (days == null || matchesDay(file.getName(), days))) {
                    files.add(file.getAbsolutePath());
                }
            }
        }
        return files;
    }

    public static Map<String, String> makeModule(String modules) {
        Map<String, String> levels = new HashMap<String, String>();
        for (String item : modules.split(",")) {
            String[] parts = item.split(":");
            if (parts.length == 2 && parts[0].trim().length() > 0) {
                levels.put(parts[0].trim(), parts[1].trim());
            }
        }
        return levels;
    }

    public static String getAppBuildVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName + "." + info.versionCode;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getNetWorkType(Context context) {
        try {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
        } catch (Exception e) {
            return "NONE";
        }
    }

    public static String getCarrier(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        } catch (Exception e) {
            return null;
        }
    }

    private static List<String> find(String folder, String fileName, int numberOfDay, String[] days) {
        List<String> files = new ArrayList<String>();
        if (folder == null || fileName == null) {
            return files;
        }
        if (days == null) {
            days = new String[Math.max(numberOfDay, 0)];
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
            for (int i = 0; i < days.length; i++) {
                days[i] = format.format(new Date(System.currentTimeMillis() - i * 86400000L));
            }
        }
        for (String day : days) {
            File file = new File(folder, fileName + "_" + day + ".tlog");
            if (file.isFile()) {
                files.add(file.getAbsolutePath());
            }
        }
        return files;
    }

    private static boolean matchesDay(String name, String[] days) {
        for (String day : days) {
            if (name.contains(day)) {
                return true;
            }
        }
        return false;
    }
}

// Stand-in for the security-scan SDK's app catalogue: the device's installed (non-system) apps, and
// the scan record of each scanned app with its last verdict, kept in the preferences file
// "mssdk.catalog" (one JSON record per package name).
package com.ali.money.shield.mssdk.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.ali.money.shield.mssdk.bean.AppVirusScanInfo;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppCatalog {

    private static AppCatalog instance;

    private Context context;
    private final Map<String, AppVirusScanInfo> records = new LinkedHashMap<String, AppVirusScanInfo>();

    private AppCatalog(Context context) {
        this.context = context;
    }

    public static synchronized AppCatalog getInstance(Context context) {
        if (instance == null) {
            instance = new AppCatalog(context.getApplicationContext());
            instance.refresh();
        } else if (instance.context != context.getApplicationContext()) {
            instance.context = context.getApplicationContext();
            instance.refresh();
        }
        return instance;
    }

    /** The installed apps that are not part of the system image. */
    public List<PackageInfo> listApps() {
        List<PackageInfo> apps = new ArrayList<PackageInfo>();
        for (PackageInfo pi : context.getPackageManager().getInstalledPackages(0)) {
            if (pi.applicationInfo == null || (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                apps.add(pi);
            }
        }
        return apps;
    }

    /** Reloads the scan records from the preferences file. */
    public synchronized void refresh() {
        records.clear();
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            try {
                records.put(entry.getKey(), JSON.parseObject(String.valueOf(entry.getValue()), AppVirusScanInfo.class));
            } catch (Exception e) {
                // an unreadable record is skipped
            }
        }
    }

    public synchronized List<AppVirusScanInfo> queryAll() {
        return new ArrayList<AppVirusScanInfo>(records.values());
    }

    /** Stores (or replaces) the records of the given apps. */
    public synchronized void save(Collection<AppVirusScanInfo> apps) {
        SharedPreferences.Editor editor = prefs().edit();
        for (AppVirusScanInfo app : apps) {
            records.put(app.pkgName, app);
            editor.putString(app.pkgName, JSON.toJSONString(app));
        }
        editor.commit();
    }

    /** Drops the records of the given apps' package names. */
    public synchronized void delete(List<AppVirusScanInfo> apps) {
        SharedPreferences.Editor editor = prefs().edit();
        for (AppVirusScanInfo app : apps) {
            records.remove(app.pkgName);
            editor.remove(app.pkgName);
        }
        editor.commit();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("mssdk.catalog", Context.MODE_PRIVATE);
    }
}

// Stand-in for the security-scan SDK's package helper: looks packages up in the PackageManager.
package com.ali.money.shield.mssdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public class PackageUtils {

    public static PackageInfo getPackageInfo(Context context, String pkgName) {
        try {
            return context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isInstalled(Context context, String pkgName) {
        return getPackageInfo(context, pkgName) != null;
    }
}

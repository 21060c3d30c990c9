/*
 * Runtime-permission helpers. All three requestPermissions overloads funnel into
 * ActivityCompat.requestPermissions, whose answer reaches the activity's
 * onRequestPermissionsResult with the same request code. allGranted reads that answer, and
 * getDeniedPermissions selects what still needs asking.
 */
package com.tmall.mmaster.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

  public static void requestPermissions(Activity activity, String permission, int resultCode) {
    requestPermissions(activity, new String[] { permission }, resultCode);
  }

  public static void requestPermissions(Activity activity, String[] permissions, int resultCode) {
    ActivityCompat.requestPermissions(activity, permissions, resultCode);
  }

  public static void requestPermissions(Activity activity, List<String> permissions,
      int resultCode) {
    // The list is copied into an array of its exact size before the request.
    requestPermissions(activity, permissions.toArray(new String[permissions.size()]), resultCode);
  }

  public static boolean hasPermission(Context context, String permission) {
    return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * An empty array counts as not granted, which covers a request interrupted before the user
   * answered.
   */
  public static boolean allGranted(int[] grantResults) {
    if (grantResults.length < 1) {
      return false;
    } else {
      for (int grantResult : grantResults) {
        if (grantResult != PackageManager.PERMISSION_GRANTED) {
          return false;
        }
      }
      return true;
    }
  }

  /**
   * 返回尚未授予的权限
   */
  public static List<String> getDeniedPermissions(Context context, String[] permissions) {
    List<String> result = new ArrayList<>();
    for (String permission : permissions) {
      if (!hasPermission(context, permission)) {
        result.add(permission);
      }
    }
    return result;
  }
}

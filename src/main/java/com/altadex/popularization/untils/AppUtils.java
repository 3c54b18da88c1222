/*
 * Static helpers for this app's own package info, label and package name, plus a dotted version
 * comparison. Version code and name both come from one PackageManager lookup of the app's own
 * package.
 */
package com.altadex.popularization.untils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppUtils {

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int getVersionCode(Context context) {
        return packageInfo(context).versionCode;
    }

    public static String getVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Compares dotted versions part by part as numbers, a missing part counting as 0:
     * -1 when local is older than remote, 0 when equal, 1 when newer.
     */
    public static int compareVersion(String local, String remote) {
        // Splitting on a literal dot needs the escaped regex. Each part goes through
        // Integer.parseInt, so a part like "2-beta" throws NumberFormatException. Example: "1.10"
        // vs "1.9" compares 10 with 9 and returns 1; "1.2" vs "1.2.0" pads the missing part with 0
        // and returns 0.
        String[] l = local.split("\\.");
        String[] r = remote.split("\\.");
        for (int i = 0; i < Math.max(l.length, r.length); i++) {
            int a = i < l.length ? Integer.parseInt(l[i]) : 0;
            int b = i < r.length ? Integer.parseInt(r[i]) : 0;
            if (a != b) {
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }
}

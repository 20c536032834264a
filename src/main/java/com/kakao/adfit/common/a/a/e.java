/*
 * Reads the app's own PackageInfo from PackageManager. If that lookup fails, an empty PackageInfo
 * is used instead, so the version name is null and the code is 0.
 */
package com.kakao.adfit.common.a.a;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** The app's version name and code. */
public class e {

    public static String a(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static int b(Context context) {
        return getPackageInfo(context).versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ex) {
            return new PackageInfo();
        }
    }
}

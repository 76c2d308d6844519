/*
 * Looks up the app's own PackageInfo from the PackageManager on every call and returns its
 * versionCode or versionName. If the lookup throws NameNotFoundException, it returns 0 or the
 * empty string instead.
 */
package com.example.asus.lghwxautoreply.other;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The installed app's version code and name.
 */
public class VersionUtils {

    public static int getVersionNumber(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks for no extra data, such as activities or signatures, in the returned
            // info.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

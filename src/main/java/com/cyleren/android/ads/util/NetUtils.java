/*
 * Builds the User-Agent sent with ad requests from the app's package name and version code.
 */
package com.cyleren.android.ads.util;

import android.content.Context;

public final class NetUtils {
    private NetUtils() {
    }

    /**
     * The app's package and version, as "package/versionCode".
     */
    public static String getUserAgent(Context context) {
        // Kept if the package lookup throws, so a value is always returned; for example, package
        // com.foo with versionCode 7 gives "com.foo/7".
        String userAgent = "cyleren/0";
        try {
            String packageName = context.getPackageName();
            userAgent = packageName + "/" + context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
        }
        return userAgent;
    }
}

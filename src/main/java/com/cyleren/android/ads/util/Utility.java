/*
 * Static device queries for the ad SDK: API level, screen size in pixels and the active network
 * type.
 */
package com.cyleren.android.ads.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public final class Utility {
    private Utility() {
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static int getHeight(Context context) {
        // Taken from the current display metrics, so height and width swap when the screen
        // rotates.
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The active network's ConnectivityManager type as text ("1" is Wi-Fi), or "-1" when offline.
     */
    public static String getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network and a network that is not yet connected both count as offline.
        if (info == null || !info.isConnected()) {
            return "-1";
        }
        return String.valueOf(info.getType());
    }
}

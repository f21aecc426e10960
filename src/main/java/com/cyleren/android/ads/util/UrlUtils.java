/*
 * Builds the ad and click endpoints by appending /ad or /click to a server root read from a system
 * property.
 */
package com.cyleren.android.ads.util;

import android.content.Context;

public final class UrlUtils {
    /**
     * The ad server's address; a run points it at its own server with -Dcyleren.ads.server=URL.
     */
    private static final String SERVER_PROPERTY = "cyleren.ads.server";
    private static final String DEFAULT_SERVER = "http://ads.example";

    private UrlUtils() {
    }

    private static String getServer() {
        // The property is read on every call, so a change applies to the next URL built; when it
        // is unset, the default root is used.
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    }

    public static String getBaseUrl(Context context) {
        return getServer() + "/ad";
    }

    public static String getClickUrl() {
        return getServer() + "/click";
    }
}

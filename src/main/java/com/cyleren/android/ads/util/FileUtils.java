/*
 * File helpers for the ad SDK. readFromFile loads the device-id text from the app's private files
 * folder. getDiskCacheDir names a subfolder of the cache folder without creating it.
 */
package com.cyleren.android.ads.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public final class FileUtils {
    /** File in the app's files folder holding the device ids sent with ad requests. */
    private static final String DEVICE_IDS_FILE = "cyleren_device_ids";

    private FileUtils() {
    }

    /**
     * Returns the device ids file's text, or null when it is missing or unreadable.
     */
    public static String readFromFile(Context context) {
        File file = new File(context.getFilesDir(), DEVICE_IDS_FILE);
        if (!file.exists()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                // The buffer is sized from the file length, and the loop keeps reading because one
                // read may return fewer bytes; if the file shrinks, -1 ends the loop and only the
                // bytes read are decoded.
                byte[] bytes = new byte[(int) file.length()];
                int read = 0;
                while (read < bytes.length) {
                    int n = in.read(bytes, read, bytes.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
                // Surrounding whitespace, such as a trailing newline, is trimmed off.
                return new String(bytes, 0, read, "UTF-8").trim();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static File getDiskCacheDir(Context context, String uniqueName) {
        return new File(context.getCacheDir(), uniqueName);
    }
}

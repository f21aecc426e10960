/*
 * Loads typefaces from the app's assets once per file name and keeps them in a static table for
 * the whole process; the check and the load run under a lock on that table.
 */
package com.eldarex.appmodel;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontCache {
    public static final Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();

    public static Typeface getTypeface(Context context, String filename) {
        synchronized (typefaceCache) {
            if (!typefaceCache.containsKey(filename)) {
                try {
                    typefaceCache.put(
                            filename,
                            Typeface.createFromAsset(context.getAssets(),
                                    filename));
                } catch (Exception e) {
                    // A failed load returns null without caching anything, so the next call
                    // retries.
                    return null;
                }
            }
            return typefaceCache.get(filename);
        }
    }
}

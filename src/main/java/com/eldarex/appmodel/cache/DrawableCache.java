/*
 * Shares one static, process-wide map from string keys to drawables; it starts null until
 * assigned.
 */
package com.eldarex.appmodel.cache;

import android.graphics.drawable.Drawable;

import java.util.concurrent.ConcurrentHashMap;

public class DrawableCache {
    public static ConcurrentHashMap<String, Drawable> drawables;
}

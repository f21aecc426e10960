/*
 * Keeps one static list of DownloadInfo items shared across the whole process.
 */
package com.eldarex.appmodel.cache;

import com.eldarex.model.DownloadInfo;

import java.util.ArrayList;

public class ItemRegistry {
    public static ArrayList<DownloadInfo> items = new ArrayList<DownloadInfo>();
}

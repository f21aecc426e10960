/*
 * Holds two static string lists, one of issue names and one of issue ids, shared process-wide.
 */
package com.eldarex.appmodel.cache;

import java.util.ArrayList;

public class NameLists {
    public static ArrayList<String> issueNames = new ArrayList<String>();
    public static ArrayList<String> issueIds = new ArrayList<String>();
}

package com.eldarex.appmodel.cache;

import java.util.ArrayList;

/**
 * Process-wide lists, both empty when the class loads.
 */
public class NameLists {
    public static ArrayList<String> names = new ArrayList<String>();
    public static ArrayList<String> tags = new ArrayList<String>();
}

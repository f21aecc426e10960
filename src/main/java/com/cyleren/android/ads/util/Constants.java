/*
 * Holder for SDK constants that cannot be instantiated, since its only constructor is private.
 */
package com.cyleren.android.ads.util;

public final class Constants {
    private Constants() {
    }

    /**
     * Marks the classes that log under the SDK's debug tags.
     */
    public interface DebugTags {
    }
}

/*
 * Binds one media file: each attribute is an optional string, and the element text is the file's
 * URL.
 */
package com.cyleren.android.ads.common.vast.dto;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class MediaFiles {

    @Attribute(required = false)
    public String delivery;

    @Attribute(required = false)
    public String scalable;

    /**
     * Kept as text; VastDto parses it with Integer.parseInt, so a missing or non-numeric bitrate
     * throws there.
     */
    @Attribute(required = false)
    public String bitrate;

    @Attribute(required = false)
    public String type;

    @Attribute(required = false)
    public String width;

    @Attribute(required = false)
    public String height;

    @Attribute(required = false)
    public String maintainAspectRatio;

    @Text
    public String url;
}

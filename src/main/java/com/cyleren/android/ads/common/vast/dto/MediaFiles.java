package com.cyleren.android.ads.common.vast.dto;

import c.a.a.a_2;
import c.a.a.q;

/**
 * Attributes are kept as strings; bitrate is later parsed with Integer.parseInt.
 */
public class MediaFiles {

    @a_2
    public String delivery;

    @a_2
    public String scalable;

    @a_2
    public String bitrate;

    @a_2
    public String type;

    @a_2
    public String width;

    @a_2
    public String height;

    @a_2
    public String maintainAspectRatio;

    @q
    public String url;
}

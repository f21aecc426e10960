package com.cyleren.android.ads.common.vast.dto;

import c.a.a.d_2;
import c.a.a.f_2;

import java.util.List;

/**
 * Click-through URL plus the list of click tracking URLs for the video.
 */
public class VideoClicks {

    @d_2(a = "ClickThrough")
    public String clickUrl;

    @f_2(b = true)
    public List<ClickTracking> clickTrackingUrls;

}

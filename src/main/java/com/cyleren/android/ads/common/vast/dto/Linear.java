package com.cyleren.android.ads.common.vast.dto;

import c.a.a.d_2;
import c.a.a.f_2;

import java.util.List;

/**
 * Linear creative; mediaFiles holds the candidates getAdUrl picks a URL from.
 */
public class Linear {

    @d_2(a = "Duration")
    public String duration;

    @f_2(a = "TrackingEvents")
    public List<TrackingEvent> trackingEvents;

    @d_2(a = "VideoClicks")
    public VideoClicks videoClick;

    @f_2(a = "MediaFiles")
    public List<MediaFiles> mediaFiles;


}

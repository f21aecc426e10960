/*
 * Maps a Linear creative: its duration as text, TrackingEvents and MediaFiles wrapper lists, and a
 * VideoClicks child. VastDto reads mediaFiles to choose the video URL.
 */
package com.cyleren.android.ads.common.vast.dto;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

import java.util.List;

public class Linear {

    @Element(name = "Duration", required = false)
    public String duration;

    @ElementList(name = "TrackingEvents", required = false)
    public List<TrackingEvent> trackingEvents;

    @Element(name = "VideoClicks", required = false)
    public VideoClicks videoClick;

    @ElementList(name = "MediaFiles", required = false)
    public List<MediaFiles> mediaFiles;


}

/*
 * Maps VideoClicks: the ClickThrough URL and any number of ClickTracking elements placed directly
 * inside it, with no wrapper element.
 */
package com.cyleren.android.ads.common.vast.dto;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

import java.util.List;

public class VideoClicks {

    @Element(name = "ClickThrough", required = false)
    public String clickUrl;

    @ElementList(entry = "ClickTracking", inline = true, required = false)
    public List<ClickTracking> clickTrackingUrls;

}

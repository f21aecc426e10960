package com.cyleren.android.ads.common.vast.dto;

import c.a.a.a_2;
import c.a.a.q;

/**
 * Pairs an event name with the tracking URL for that event.
 */
public class TrackingEvent {
    @a_2
    public String event;

    @q
    public String trackingUrl;
}

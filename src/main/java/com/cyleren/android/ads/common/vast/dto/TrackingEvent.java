/*
 * Binds a tracking event: an optional event attribute plus its URL as text.
 */
package com.cyleren.android.ads.common.vast.dto;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class TrackingEvent {
    @Attribute(required = false)
    public String event;

    @Text
    public String trackingUrl;
}

package com.cyleren.android.ads.common.vast.dto;

import c.a.a.o;
import c.a.a.q;

/**
 * Holds one click tracking URL, as listed under VideoClicks.clickTrackingUrls.
 */
@o
public class ClickTracking {
	@q
	public String trackingUrl;
}

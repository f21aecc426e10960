/*
 * Binds one ClickTracking element's text content, a tracking URL, through Simple XML.
 */
package com.cyleren.android.ads.common.vast.dto;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root
public class ClickTracking {
	@Text
	public String trackingUrl;
}

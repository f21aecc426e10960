/*
 * Holds a companion ad's optional StaticResource child as plain text.
 */
package com.cyleren.android.ads.common.vast.dto;

import org.simpleframework.xml.Element;

public class Companion{
	@Element(name = "StaticResource", required = false)
	public String StaticResource;

}

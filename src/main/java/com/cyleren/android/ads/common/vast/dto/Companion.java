package com.cyleren.android.ads.common.vast.dto;

import c.a.a.d_2;

/**
 * Companion ad entry that keeps only its StaticResource value.
 */
public class Companion{
	@d_2(a = "StaticResource")
	public String StaticResource;

}

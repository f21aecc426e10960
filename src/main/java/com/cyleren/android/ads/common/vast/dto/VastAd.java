package com.cyleren.android.ads.common.vast.dto;

import c.a.a.d_2;
import c.a.a.o;

/**
 * One ad; errorUrl starts as an empty string, not null.
 */
@o(a = "Ad", b = false)
public class VastAd {

    @d_2(a = "Error")
    public String errorUrl = "";

    @d_2(a = "InLine")
    public InlineElement inline;

    @d_2(a = "Wrapper")
    public WrappedElement wrapper;

}

/*
 * Maps one Ad element, which may carry an InLine ad, a Wrapper, or an Error URL that defaults to
 * empty.
 */
package com.cyleren.android.ads.common.vast.dto;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Ad", strict = false)
public class VastAd {

    @Element(name = "Error", required = false)
    public String errorUrl = "";

    @Element(name = "InLine", required = false)
    public InlineElement inline;

    @Element(name = "Wrapper", required = false)
    public WrappedElement wrapper;

}

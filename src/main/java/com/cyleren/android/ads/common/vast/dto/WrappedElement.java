package com.cyleren.android.ads.common.vast.dto;

import c.a.a.d_2;
import c.a.a.f_2;
import c.a.a.o;

import java.util.List;

/**
 * Wrapper ad that points to another ad tag through adTagUri; getAdUrl never reads it.
 */
@o(a = "Wrapper", b = false)
public class WrappedElement {

    @d_2(a = "Error")
    public String errorUrl;

    @d_2(a = "Impression")
    public String impressionUrl;

    @d_2(a = "VASTAdTagURI")
    public String adTagUri;

    @f_2(a = "Creatives")
    public List<Creative> creatieves;

}

package com.cyleren.android.ads.common.vast.dto;

import c.a.a.d_2;
import c.a.a.f_2;
import c.a.a.o;

import java.util.List;

/**
 * Inline ad body; getAdUrl picks media from its first creative only.
 */
@o(a = "Inline", b = false)
public class InlineElement {

    @d_2(a = "AdSystem")
    public String adSystem;

    @d_2(a = "Error")
    public String errorUrl;

    @d_2(a = "Impression")
    public String impressionUrl;

    @f_2(a = "Creatives")
    public List<Creative> creatieves;

}

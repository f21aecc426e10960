package com.cyleren.android.ads.common.vast.dto;

import c.a.a.a_2;
import c.a.a.d_2;
import c.a.a.f_2;

import java.util.List;

/**
 * One creative; getAdUrl reads only the linear part of the first one.
 */
public class Creative {

    @a_2(a = "id")
    public String id;

    @a_2(a = "sequence")
    public String sequence;

    @d_2(a = "Linear")
    public Linear linear;

    @f_2(a = "CompanionAds")
    public List<String> companaionAds;

}

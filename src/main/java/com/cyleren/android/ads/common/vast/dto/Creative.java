/*
 * Maps one VAST Creative: optional id and sequence attributes, an optional Linear child and a
 * CompanionAds list. Any absent part stays null.
 */
package com.cyleren.android.ads.common.vast.dto;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

import java.util.List;

public class Creative {

    @Attribute(name = "id", required = false)
    public String id;

    @Attribute(name = "sequence", required = false)
    public String sequence;

    @Element(name = "Linear", required = false)
    public Linear linear;

    @ElementList(name = "CompanionAds", required = false)
    public List<String> companaionAds;

}

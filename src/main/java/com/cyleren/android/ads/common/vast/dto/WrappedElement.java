/*
 * Maps a Wrapper ad, which points to another VAST document through VASTAdTagURI and also carries
 * error and impression URLs and a Creatives list.
 */
package com.cyleren.android.ads.common.vast.dto;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

@Root(name = "Wrapper", strict = false)
public class WrappedElement {

    @Element(name = "Error", required = false)
    public String errorUrl;

    @Element(name = "Impression", required = false)
    public String impressionUrl;

    @Element(name = "VASTAdTagURI", required = false)
    public String adTagUri;

    @ElementList(name = "Creatives", required = false)
    public List<Creative> creatieves;

}

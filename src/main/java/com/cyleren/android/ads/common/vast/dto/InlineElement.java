/*
 * Maps an ad's inline body: the ad system, error and impression URLs as text, and a Creatives
 * wrapper of Creative entries. With strict = false, children that have no field here are skipped.
 */
package com.cyleren.android.ads.common.vast.dto;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

@Root(name = "Inline", strict = false)
public class InlineElement {

    @Element(name = "AdSystem", required = false)
    public String adSystem;

    @Element(name = "Error", required = false)
    public String errorUrl;

    @Element(name = "Impression", required = false)
    public String impressionUrl;

    @ElementList(name = "Creatives", required = false)
    public List<Creative> creatieves;

}

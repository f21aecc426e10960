/*
 * Front end for the ad network's two requests. requestAd and requestClick each start a background
 * task that calls back into this class for the POST form fields and the headers. getUrlPrams
 * builds the ad form, getUrlPramsforClick builds the click form, and getRequestHeader merges the
 * caller's headers with the user agent and the device ids.
 */
package com.cyleren.android.ads.network;

import android.content.Context;

import com.android.volley.Response;
import com.cyleren.android.ads.common.User;
import com.cyleren.android.ads.util.NetUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the ad and click requests and gives them their form parameters and headers.
 * RequestManager.INSTANCE.initVolley must have run first.
 */
public class ConnectionManager {

    /**
     * Reads the device ids in the background, then queues a POST of the ad parameters to the ad
     * server; listener gets the answer on the main thread.
     */
    public void requestAd(Context context, String url, String publisherId, User user, int adSize,
                          boolean secure, String zoneId, String keyword, String format,
                          String category, String campaign, int requestType,
                          Response.Listener listener, Response.ErrorListener errorListener,
                          Map extras, int timeoutMs) {
        new AdRequestTask(this, context, url, publisherId, user, adSize, secure, zoneId, keyword,
                format, category, campaign, requestType, listener, errorListener, extras,
                timeoutMs).execute();
    }

    /**
     * Queues a POST of the click to the click server; nothing is reported back.
     */
    public void requestClick(String adId, String clickId) {
        new ClickRequestTask(this, adId, clickId).execute();
    }

    HashMap<String, String> getUrlPrams(Context context, String url, String publisherId, User user,
                                        int adSize, boolean secure, String zoneId, String keyword,
                                        String format, String category, String campaign,
                                        int requestType) {
        // Text values are stored as given, so a null zone or keyword becomes a null entry. Numbers
        // and the flag become text: adSize 320 gives "320", and secure true gives "1".
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("publisher_id", publisherId);
        params.put("zone_id", zoneId);
        params.put("ad_size", String.valueOf(adSize));
        params.put("secure", secure ? "1" : "0");
        params.put("keyword", keyword);
        params.put("format", format);
        params.put("category", category);
        params.put("campaign", campaign);
        params.put("request_type", String.valueOf(requestType));
        return params;
    }

    HashMap<String, String> getUrlPramsforClick(String adId, String clickId) {
        // Both ids go in unchanged, e.g. adId "a1" and clickId "c9" give ad_id=a1 and click_id=c9.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ad_id", adId);
        params.put("click_id", clickId);
        return params;
    }

    /**
     * The caller's extra headers, the user agent and, when known, the device ids.
     */
    Map<String, String> getRequestHeader(Map extras, Context context, String deviceIds) {
        Map<String, String> headers = new HashMap<String, String>();
        if (extras != null) {
            // Caller headers go in first, so a User-Agent or X-Device-Ids entry in extras is
            // overwritten by the values set below.
            headers.putAll(extras);
        }
        headers.put("User-Agent", NetUtils.getUserAgent(context));
        // Null or empty ids add no header at all, rather than an empty one.
        if (deviceIds != null && deviceIds.length() > 0) {
            headers.put("X-Device-Ids", deviceIds);
        }
        return headers;
    }
}

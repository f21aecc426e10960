/*
 * Sends one ad request in two steps. The background step reads a string through FileUtils, and the
 * post-execute step passes it as deviceIds into the request header. The post-execute step then
 * asks ConnectionManager for the form parameters and wraps them, with that header, in an
 * AdParamsRequest aimed at the base URL with the URL-encoded url as its query. It adds that
 * request to the shared RequestManager queue, so RequestManager.initVolley must have run first or
 * the queue is null.
 */
package com.cyleren.android.ads.network;

import android.content.Context;
import android.util.Log;

import com.cyleren.android.ads.common.User;
import com.cyleren.android.ads.util.AsyncTask;
import com.cyleren.android.ads.util.FileUtils;
import com.cyleren.android.ads.util.UrlUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

final class AdRequestTask extends AsyncTask {
    private ConnectionManager connectionManager;
    private final Context context;
    private final String url;
    private final String publisherId;
    private final User user;
    private final int adSize;
    private final boolean secure;
    private final String zoneId;
    private final String keyword;
    private final String format;
    private final String category;
    private final String campaign;
    private final int requestType;
    private final Response.Listener listener;
    private final Response.ErrorListener errorListener;
    private final Map extras;
    /**
     * Per-attempt timeout in milliseconds, handed to the retry policy.
     */
    private final int timeoutMs;

    AdRequestTask(ConnectionManager connectionManager, Context context,
                         String url, String publisherId, User user, int adSize,
                         boolean secure, String zoneId, String keyword,
                         String format, String category, String campaign,
                         int requestType, Response.Listener listener,
                         Response.ErrorListener errorListener, Map extras, int timeoutMs) {
        this.connectionManager = connectionManager;
        this.context = context;
        this.url = url;
        this.publisherId = publisherId;
        this.user = user;
        this.adSize = adSize;
        this.secure = secure;
        this.zoneId = zoneId;
        this.keyword = keyword;
        this.format = format;
        this.category = category;
        this.campaign = campaign;
        this.requestType = requestType;
        this.listener = listener;
        this.errorListener = errorListener;
        this.extras = extras;
        this.timeoutMs = timeoutMs;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return FileUtils.readFromFile(context);
    }

    @Override
    protected void onPostExecute(Object result) {
        // The value returned by doInBackground, cast to String; it feeds only the request header
        // built below.
        String deviceIds = (String) result;
        String baseUrl = UrlUtils.getBaseUrl(context);
        HashMap<String, String> urlParams = connectionManager.getUrlPrams(context,
                url, publisherId, user, adSize, secure, zoneId, keyword, format,
                category, campaign, requestType);
        try {
            Log.d("cyleren", "AdRequested with url = " + baseUrl + "?" + URLEncoder.encode(url,"UTF-8"));
            // Sent as POST, so urlParams go in the form body through getParams.
            AdParamsRequest request = new AdParamsRequest(this,
                    Request.Method.POST,
                    baseUrl + "?" + URLEncoder.encode(url, "UTF-8") ,
                    listener, errorListener,
                    connectionManager.getRequestHeader(extras, context, deviceIds), urlParams);
            // A retry count of 1 allows at most two attempts: the first uses timeoutMs, and the
            // second uses a timeout raised by the default backoff multiplier.
            request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            request.setShouldCache(false);
            // Tagging with url lets callers cancel this request through cancelAll with the same
            // tag.
            request.setTag(url);
            RequestManager.INSTANCE.getRequestQueue().add(request);
        } catch (Exception e) {
            throw new RuntimeException("Encoding not supported: UTF-8", e);
        }
    }
}

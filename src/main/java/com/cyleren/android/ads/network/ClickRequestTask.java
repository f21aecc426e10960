/*
 * Sends a click report. The background step does nothing, and the post-execute step builds
 * parameters from adId and clickId through ConnectionManager and posts them to the click URL on
 * the shared RequestManager queue, which initVolley must have created.
 */
package com.cyleren.android.ads.network;

import android.util.Log;

import com.android.volley.Request;
import com.cyleren.android.ads.util.AsyncTask;
import com.cyleren.android.ads.util.UrlUtils;

import java.util.HashMap;

final class ClickRequestTask extends AsyncTask {
    private ConnectionManager connectionManager;
    private final String adId;
    private final String clickId;

    ClickRequestTask(ConnectionManager connectionManager, String adId, String clickId) {
        this.connectionManager = connectionManager;
        this.adId = adId;
        this.clickId = clickId;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        String url = UrlUtils.getClickUrl();
        HashMap<String, String> urlParams = connectionManager.getUrlPramsforClick(adId, clickId);
        Log.d("cyleren", "ClickRequested with url = " + url );
        ClickParamsRequest clickRequest = new ClickParamsRequest(this,
                Request.Method.POST, url, null, null, null, urlParams);
        // Caching is off, so the request skips the disk cache set up in initVolley.
        clickRequest.setShouldCache(false);
        RequestManager.INSTANCE.getRequestQueue().add(clickRequest);
    }
}

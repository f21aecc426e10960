/*
 * Form-encoded POST used for click reports: it stores a parameter map, and getParams sends only
 * entries whose value is non-empty, logging each one.
 */
package com.cyleren.android.ads.network;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.cyleren.android.ads.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class ClickParamsRequest extends StringRequest {
    private final HashMap params;

    ClickParamsRequest(ClickRequestTask clickRequestTask, int method, String url, 
                           Response.Listener listener, Response.ErrorListener errorListener, Map header, HashMap params) {
        // The method, listeners and header passed in are not used; the super call always gets POST
        // and null for the listener, error listener and header.
        super(Request.Method.POST, url, null, null, null);
        this.params = params;
    }

    @Override
    protected final Map<String, String> getParams() throws AuthFailureError {
        try {
            Map<String, String> map = new HashMap<String, String>();
            Log.d("cyleren", "Params added in request: ");
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                // Null or empty values are left out, so {ad=7, click=} sends only ad=7.
                if (!TextUtils.isEmpty(entry.getValue())) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    map.put(key, value);
                    Log.d("cyleren", key + "=" + value);
                }
            }
            return map;
        } catch (Exception e) {
            throw new RuntimeException("Encoding not supported: UTF-8", e);
        }
    }


}

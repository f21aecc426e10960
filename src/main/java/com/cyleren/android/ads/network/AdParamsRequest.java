/*
 * Form-encoded POST request for an ad: it keeps the parameter map given at construction, and when
 * the body is built getParams copies only entries with a non-empty value, logging each one.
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

final class AdParamsRequest extends StringRequest {
    /**
     * Read only by getParams, and must not be null, since its entries are iterated there.
     */
    private final HashMap params;

    AdParamsRequest(AdRequestTask adRequestTask, int method, String url, 
                           Response.Listener listener, Response.ErrorListener errorListener, Map header, HashMap params) {
        // Always sent as POST, whatever method is passed.
        super(Request.Method.POST, url, listener, errorListener, header);
        this.params = params;
    }

    @Override
    protected final Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> map = new HashMap<String, String>();
        Log.d("cyleren", "Params added in request: ");
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            // Null and empty values are skipped, so {zone=, fmt=html} sends only fmt=html.
            if (!TextUtils.isEmpty(entry.getValue())) {
                try {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    map.put(key, value);
                    Log.d("cyleren", key + "=" + value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // An empty params map, or one whose values are all empty, yields an empty body map.
        return map;
    }
}

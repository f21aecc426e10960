// Stand-in for the one part of the ad SDK's repackaged Volley that Volley
// (com.mcxiaoke.volley:library) lacks: a StringRequest constructor that also takes the request
// headers. It hands on to Volley's StringRequest and sends those headers.
package com.cyleren.android.ads.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.Map;

public class StringRequest extends com.android.volley.toolbox.StringRequest {
    private final Map<String, String> headers;

    public StringRequest(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener, Map<String, String> headers) {
        super(method, url, listener, errorListener);
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }
}

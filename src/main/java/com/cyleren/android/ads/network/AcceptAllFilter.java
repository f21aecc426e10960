/*
 * Filter that matches every request, so passing it to cancelAll cancels all queued requests.
 */
package com.cyleren.android.ads.network;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

final class AcceptAllFilter implements RequestQueue.RequestFilter {
    AcceptAllFilter(RequestManager manager) {}

    @Override
    public final boolean apply(Request<?> request) {
        return true;
    }
}

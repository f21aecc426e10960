package com.cyleren.android.ads.network;

import com.cyleren.android.ads.volley.Request;
import com.cyleren.android.ads.volley.RequestQueue;

/**
 * Matches every request, so cancelAll with it clears the whole queue.
 */
final class AcceptAllFilter implements RequestQueue.RequestFilter {
    AcceptAllFilter(RequestManager manager) {}

    @Override
    public final boolean apply(Request<?> request) {
        return true;
    }
}

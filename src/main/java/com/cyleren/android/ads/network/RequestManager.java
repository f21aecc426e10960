package com.cyleren.android.ads.network;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.cyleren.android.ads.util.FileUtils;
import com.cyleren.android.ads.util.NetUtils;
import com.cyleren.android.ads.util.Utility;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;

/**
 * {@link RequestManager} enum implement the Singleton design pattern.<br>
 * Enum based Singleton Approach is thread-safe by default.
 */
public enum RequestManager {
    INSTANCE;

    private RequestQueue requestQueue;
    private int                 cacheSize;

    RequestManager() {
        // 15 * 1024 * 1024 = 15,728,640 bytes, the upper bound for the disk cache built in
        // initVolley.
        cacheSize = 15 * 1024 * 1024; //15mb
    }

    /**
     * Does nothing before initVolley. Otherwise it cancels every queued request, image requests
     * included, since they share the one queue.
     */
    public final void cancelAllPendingDownloadRequests() {
        if(requestQueue != null) {
            Log.d("MSG", "cancelAllPendingDownloadRequests called");
            requestQueue.cancelAll(new AcceptAllFilter(this));
        }
    }

    /**
     * Sets up the request queue with a disk cache, unless it is already set up.
     *
     * @param context context used for the user agent and the cache directory
     */
    public final void initVolley(final Context context) {
        // Attempt to cache data in this location
        final String subDirName = "cyleren_ads";
        // Only the first call builds the queue. Later calls keep it, even if passed another
        // context.
        if(requestQueue == null) {
            HttpStack stack;
            if (Utility.hasHoneycomb()) {
                // Use HurlStack on Honeycomb and later
                stack = new HurlStack();
            } else {
                // The user agent is only needed here, because the HttpClient stack sends it
                // itself.
                String userAgent = NetUtils.getUserAgent(context);
                stack = new HttpClientStack(AndroidHttpClient.newInstance(userAgent));
            }
            BasicNetwork network = new BasicNetwork(stack);
            DiskBasedCache cache = new DiskBasedCache(FileUtils.getDiskCacheDir(
                    context, subDirName), cacheSize);
            requestQueue = new RequestQueue(cache, network);
            requestQueue.start();
        }
    }

    /**
     * Null until initVolley has run.
     */
    public final RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public final RequestQueue getImageRequestQueue() {
        // images share the same queue as other requests
        return requestQueue;
    }

    /**
     * initVolley must have run first, or requestQueue is still null here.
     */
    public final void startProcessingQueue() {
        requestQueue.start();
    }

    public final void stopProcessingQueue() {
        requestQueue.stop();
    }
}

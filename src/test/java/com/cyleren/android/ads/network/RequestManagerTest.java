/*
 * Sends ConnectionManager requests through the shared RequestManager Volley queue to a
 * LocalAdServer, which records each hit for the test to poll. Each test gets a fresh server and
 * queue and waits by pumping the main looper with runMainUntil. It then checks the recorded
 * method, path, query, body and headers. The last test stops the queue so it can catch a request
 * before it is sent.
 */
package com.cyleren.android.ads.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.android.volley.Request;
import com.cyleren.android.ads.LocalAdServer;
import com.cyleren.android.ads.common.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectionManager connectionManager = new ConnectionManager();
    private final List<String> answers = Collections.synchronizedList(new ArrayList<String>());
    private LocalAdServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalAdServer();
        // The queue has to exist before requestAd or queued() can use it.
        RequestManager.INSTANCE.initVolley(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void requestAd(String keyword) {
        connectionManager.requestAd(context, "tag/1", "pub", new User(), 2, false, "zone", keyword, "video",
                null, "", 0, response -> answers.add((String) response), null,
                Collections.singletonMap("X-Extra", "e"), 5000);
    }

    /**
     * Volley's cancelAll calls the filter once for each queued request; List.add returns true, so
     * the negation answers false for every one.
     */
    private List<Request<?>> queued() {
        final List<Request<?>> queued = new ArrayList<Request<?>>();
        // collects what is queued and cancels none of it
        RequestManager.INSTANCE.getRequestQueue().cancelAll(request -> !queued.add(request));
        return queued;
    }

    @Test
    public void adRequestPostsNonEmptyParamsWithConnectionManagerHeaders() throws Exception {
        // The first line of this file is what the request sends as X-Device-Ids.
        FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "cyleren_device_ids"));
        out.write("dev-1\n".getBytes("UTF-8"));
        out.close();
        requestAd("");
        LocalAdServer.runMainUntil(() -> !server.hits.isEmpty());
        LocalAdServer.Hit hit = server.hits.poll(10, TimeUnit.SECONDS);
        assertEquals("POST", hit.method);
        assertEquals("/ad", hit.path);
        // The tag "tag/1" travels as the query, with its slash percent-encoded.
        assertEquals("tag%2F1", hit.query);
        // The pairs are sorted because their order in the body is not fixed; the empty keyword
        // adds no pair.
        List<String> body = Arrays.asList(hit.body.split("&"));
        Collections.sort(body);
        assertEquals(Arrays.asList("ad_size=2", "format=video", "publisher_id=pub",
                "request_type=0", "secure=0", "zone_id=zone"), body);
        assertEquals("e", hit.headers.getFirst("X-Extra"));
        assertEquals("dev-1", hit.headers.getFirst("X-Device-Ids"));
        assertTrue(hit.headers.getFirst("User-Agent").startsWith("com.cyleren.ffy/"));
        // The response listener runs on the main looper, so the looper has to be pumped again
        // before the answer appears.
        LocalAdServer.runMainUntil(() -> !answers.isEmpty());
        assertEquals(Arrays.asList("ok"), answers);
    }

    @Test
    public void clickRequestPostsItsIds() throws Exception {
        connectionManager.requestClick("ad7", "");
        LocalAdServer.runMainUntil(() -> !server.hits.isEmpty());
        LocalAdServer.Hit hit = server.hits.poll(10, TimeUnit.SECONDS);
        assertEquals("/click", hit.path);
        assertEquals(Arrays.asList("ad_id=ad7"), Arrays.asList(hit.body.split("&")));
    }

    @Test
    public void cancelAllCancelsQueuedRequests() throws Exception {
        // With processing stopped, the request stays in the queue instead of going out, so it can
        // still be cancelled.
        RequestManager.INSTANCE.stopProcessingQueue();
        try {
            requestAd("k");
            LocalAdServer.runMainUntil(() -> !queued().isEmpty());
            RequestManager.INSTANCE.cancelAllPendingDownloadRequests();
            List<Request<?>> queued = queued();
            assertEquals(1, queued.size());
            // The filter still visits a cancelled request, so queued() finds exactly one, now
            // marked cancelled.
            assertTrue(queued.get(0).isCanceled());
        } finally {
            // Restarting in finally keeps the shared queue running for the other tests, even when
            // an assertion fails.
            RequestManager.INSTANCE.startProcessingQueue();
        }
        // Once processing resumes, the cancelled request never reaches the server.
        assertNull(server.hits.poll(1, TimeUnit.SECONDS));
    }
}

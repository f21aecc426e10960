/*
 * Starts a JDK HttpServer on the loopback address and points the ad server system property at it.
 * Each request is recorded as a Hit in a queue that tests read. stop must be called to clear the
 * property and free the port. runMainUntil lets a test wait for network answers that arrive
 * through Robolectric's main looper.
 */
package com.cyleren.android.ads;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

/**
 * A small ad server on 127.0.0.1 (a free port) for the ad SDK's tests and example: it answers
 * "ok" to every request and records it; the ad server setting points at it while it runs.
 */
public final class LocalAdServer {
    public static final class Hit {
        public String method, path, query, body;
        public Headers headers;
    }

    /**
     * A thread-safe queue, because the handler adds to it from the server's thread while the test
     * reads from its own.
     */
    public final BlockingQueue<Hit> hits = new LinkedBlockingQueue<Hit>();
    private final HttpServer server;

    public LocalAdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Hit hit = new Hit();
            hit.method = exchange.getRequestMethod();
            hit.path = exchange.getRequestURI().getPath();
            hit.query = exchange.getRequestURI().getRawQuery();
            // The body is read in full, as UTF-8 text, before the answer is sent.
            hit.body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            hit.headers = exchange.getRequestHeaders();
            hits.add(hit);
            // The content length of 2 matches the two bytes of "ok", and closing the response
            // stream finishes the exchange.
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("ok".getBytes("UTF-8"));
            }
        });
        server.start();
        // Set after start so the chosen port is known.
        System.setProperty("cyleren.ads.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    public void stop() {
        System.clearProperty("cyleren.ads.server");
        server.stop(0);
    }

    /** Runs the main thread's posted work until done holds, for at most five seconds. */
    public static void runMainUntil(BooleanSupplier done) throws InterruptedException {
        // 250 rounds of 20 ms make the five seconds. The loop simply ends when time runs out, so
        // callers must check the condition themselves. Sleeping before each idle gives network
        // threads time to post their results.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

package com.tortelix.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** An HTTP server on 127.0.0.1 that records each request's path and query and serves set bodies. */
public class LocalServer implements AutoCloseable {

    /**
     * Holds the path plus query of every answered request, in arrival order. The list is
     * copy-on-write because handler threads add to it while tests read it.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final HttpServer http;

    public LocalServer() throws IOException {
        // Port 0 lets the system pick a free port, and url reads back the port actually bound.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // A path with no body set is answered with 200 and an empty body.
            byte[] body = bodies.getOrDefault(path, new byte[0]);
            // paths under /chunked are sent without a length
            exchange.sendResponseHeaders(200, path.startsWith("/chunked") ? 0 : body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            // The request is recorded only after the body is written and the stream closed, so
            // await returns only once the whole response has been sent.
            requests.add(exchange.getRequestURI().toString());
        });
        // A cached pool answers requests in parallel, so one slow client does not hold up the
        // next.
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    public void serve(String path, String body) {
        bodies.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Counts the recorded requests that match path and query exactly.
     */
    public long count(String request) {
        return requests.stream().filter(request::equals).count();
    }

    /** Waits until the request has come, running the main looper meanwhile. */
    public void await(String request) {
        until(() -> requests.contains(request));
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void until(BooleanSupplier condition) {
        // The condition is checked once more after the loop, so a timeout fails with the message
        // timed out; an interrupt fails the test too.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Override
    public void close() {
        // Stops at once, without waiting for exchanges still in progress.
        http.stop(0);
    }
}

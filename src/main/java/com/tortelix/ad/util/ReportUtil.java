/*
 * Sends tracking-URL GET requests on a shared cached thread pool, one task per URL, and logs each
 * response code or error; callers never wait for the outcome.
 */
package com.tortelix.ad.util;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 上报监测链接
 */
public class ReportUtil {

    /**
     * A cached pool gives every report URL a thread at once and reuses idle ones.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Requests each URL of the list with a GET off the main thread; a failed URL is logged and the
     * rest still go out.
     */
    public static void report(List<String> urls) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        // Iterates over a copy, so the caller may change its list after report returns without
        // affecting the queued tasks.
        for (final String url : new ArrayList<>(urls)) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(10000);
                        // getResponseCode sends the request and waits for the status; the body is
                        // never read.
                        Logger.debug("ReportUtil", url + " " + connection.getResponseCode());
                    } catch (Exception e) {
                        Logger.error("ReportUtil", url + " " + e);
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
            });
        }
    }
}

/*
 * Runs HTTP requests on a shared cached thread pool and hands the body to the callback on the main
 * thread. The callback is posted once per request whatever happens, with null on any failure, so
 * callers need a single branch for errors.
 */
package com.tortelix.jhsdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HttpUtils {

	public interface Callback {
		void onResponse(String body);
	}

	private static final ExecutorService executor = Executors.newCachedThreadPool();
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * GET when postBody is null, else POST of postBody, off the main thread; the callback gets the
	 * answer's body on the main thread, or null when the request fails.
	 */
	public static void request(final String url, final String postBody, final Callback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String body = null;
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					// Setting doOutput makes HttpURLConnection send a POST; the body has to be
					// written before the answer is read.
					if (postBody != null) {
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						try (OutputStream out = connection.getOutputStream()) {
							out.write(postBody.getBytes("UTF-8"));
						}
					}
					// getInputStream throws for an error status such as 404, so error answers also
					// reach the callback as null.
					try (InputStream in = connection.getInputStream()) {
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						byte[] buffer = new byte[4096];
						int read;
						while ((read = in.read(buffer)) > 0) {
							bytes.write(buffer, 0, read);
						}
						body = bytes.toString("UTF-8");
					}
				} catch (Exception e) {
					LogUtils.logError(url + " " + e);
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
				// Copied into a final local so the posted Runnable can capture it.
				final String answer = body;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onResponse(answer);
					}
				});
			}
		});
	}
}

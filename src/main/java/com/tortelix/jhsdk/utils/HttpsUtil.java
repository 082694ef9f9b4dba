/*
 * Opens a connection for the URL, typed as HttpsURLConnection; the caller still has to connect.
 */
package com.tortelix.jhsdk.utils;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public final class HttpsUtil {

	public static HttpsURLConnection openConnection(final String url) throws IOException {
		return (HttpsURLConnection) new URL(url).openConnection();
	}
}

/*
 * Lazily builds one shared client of type f for the whole process. The first call creates it from
 * the given Context, using DownloadUtil's video cache directory; later calls return that same
 * instance.
 */
package com.tortelix.ad.module;

import android.content.Context;

import b.f;

import com.tortelix.ad.util.download.DownloadUtil;

public class ClientProvider {

    private static ClientProvider instance;
    private f client = null;

    public static f getClient(Context context) {
        if (instance == null) {
            instance = new ClientProvider();
        }
        // Once the client exists, the context argument is ignored, so every caller gets the client
        // built from the first context passed in.
        return instance.client == null ? (instance.client = instance.buildClient(context)) : instance.client;
    }

    private f buildClient(Context context) {
        return new f.a_2(context)
                .a(DownloadUtil.getVideoCacheDir(context))
                .a();
    }
}

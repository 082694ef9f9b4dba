/*
 * Keeps one AdReadyListener in a static field, so any code can fetch the last one set; setting
 * null clears it.
 */
package com.tortelix.ad.util.download;

import com.tortelix.ad.callback.AdReadyListener;

public class DownloadHolder {

    private static AdReadyListener listener = null;

    /**
     * Returns null until a listener is set.
     */
    public static AdReadyListener getSharedConfig() {
        return listener;
    }

    public static void setSharedConfig(AdReadyListener listener) {
        DownloadHolder.listener = listener;
    }

}

package com.tortelix.ad.util.download;

import com.tortelix.ad.callback.AdReadyListener;

public class DownloadHolder {

    private static AdReadyListener sharedConfig = null;

    /**
     * Returns null until sharedConfig is assigned.
     */
    public static AdReadyListener getSharedConfig() {
        if (sharedConfig != null) {
            return sharedConfig;
        }
        return null;
    }

    public static void setSharedConfig(AdReadyListener listener) {
        sharedConfig = listener;
    }

}

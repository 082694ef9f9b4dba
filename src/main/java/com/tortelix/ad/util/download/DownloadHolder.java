package com.tortelix.ad.util.download;

import com.tortelix.ad.callback.AdConfig;

public class DownloadHolder {

    private static AdConfig sharedConfig = null;

    /**
     * Returns null until sharedConfig is assigned.
     */
    public static AdConfig getSharedConfig() {
        if (sharedConfig != null) {
            return sharedConfig;
        }
        return null;
    }

}

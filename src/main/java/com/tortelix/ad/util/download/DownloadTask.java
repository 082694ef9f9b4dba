/*
 * A Serializable pair of an ad model and the id of its notification, carried in a message Bundle
 * under the key "what".
 */
package com.tortelix.ad.util.download;

import com.tortelix.ad.model.AdModel;

import java.io.Serializable;

public class DownloadTask implements Serializable {
    public int notificationId;
    private AdModel ad;

    public AdModel getAd() {
        return ad;
    }

    public void setAd(AdModel ad) {
        this.ad = ad;
    }


}

/*
 * Callback that receives an AdModel whenever its download status changes.
 */
package com.tortelix.ad.callback;

import com.tortelix.ad.model.AdModel;

public interface AdReadyListener {
    /**
     * 广告下载状态更新时回调
     * @param ad 广告实体类
     */
    void onAdReady(AdModel ad);
}

/*
 * Receives resume, pause and destroy events, which LifeFragment forwards here.
 */
package com.tortelix.ad.callback;

public interface LifecycleListener {
    void onResume();
    void onPause();
    void onDestroy();
}

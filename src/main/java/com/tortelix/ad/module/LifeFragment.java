/*
 * Fragment that logs its own resume, pause and destroy callbacks and forwards each to one
 * LifecycleListener, so other code can follow the host activity's lifecycle without overriding it.
 * While the listener is null, the events are only logged.
 */
package com.tortelix.ad.module;

import android.app.Fragment;
import android.content.Context;

import com.tortelix.ad.callback.LifecycleListener;
import com.tortelix.ad.util.Logger;

/**
 * 保持生命周期一致的Fragment
 */

public class LifeFragment extends Fragment {
    private LifecycleListener lifecycleListener;

    /**
     * Only one listener is kept; a new call replaces the previous one.
     */
    public void setLifecycleListener(LifecycleListener listener) {
        lifecycleListener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        // super runs first and then the listener, so the fragment is already resumed when the
        // listener runs.
        super.onResume();
        Logger.debug("LifeFragment", "onResume");
        if (lifecycleListener != null) {
            lifecycleListener.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug("LifeFragment", "onPause");
        if (lifecycleListener != null) {
            lifecycleListener.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("LifeFragment", "onDestroy");
        if (lifecycleListener != null) {
            lifecycleListener.onDestroy();
        }
    }
}

/*
 * Polls the running processes with a growing delay to notice when the ad's package has started,
 * and sets the shared ad model's downloadStatus to 2 when it does. The ad and context fields must
 * be set before run is called. run should go on a worker thread, because it sleeps between checks.
 */
package com.tortelix.ad.util.download;

import android.app.ActivityManager;
import android.content.Context;
import android.support.annotation.Keep;
import android.util.Log;

import com.tortelix.ad.model.AdModel;

import java.util.List;

final class AppWatcher implements Runnable {
    AdModel ad;
    Context context;

    /**
     * The process list is read again each round, so a process started later is seen.
     */
    @Keep @Override public void run() {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
        // A null list on the first read ends the watch before any waiting.
        if (pids == null) return;

        int sleepTime = 1; //休眠时间
        // The delays double from 1 s, giving 1, 2, 4 up to 256 s. That is nine rounds and about
        // 511 s in all, after which sleepTime reaches 512 and the loop stops.
        while(sleepTime<300) {
            try {
                Thread.sleep(1000 * sleepTime);
                sleepTime *= 2;
                pids = am.getRunningAppProcesses();
                for (int i = 0; pids != null && i < pids.size(); i++) {
                    ActivityManager.RunningAppProcessInfo info = pids.get(i);
                    // packageName is used as a regular expression that must match the whole
                    // process name, so its dots match any character.
                    if (ad.packageName.matches(info.processName)) {
                        Log.i("test Ok!", "founded!!");
                        ad.downloadStatus = 2;
                        // 300 fails the loop test after this round ends, but the rest of this
                        // round's processes are still scanned.
                        sleepTime=300;
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}

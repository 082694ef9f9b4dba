/*
 * Runs as a Service that downloads an ad's APK into the cache directory on a background thread,
 * then shows notifications and prompts installation on the main thread. onStartCommand reads an
 * AdModel from the intent, skips duplicates by adId, and hands a DownloadTask to DownApkRunnable
 * on a thread pool. The runnable sends progress and results as Messages with what codes 1 to 4 to
 * DownHandler. The static pendingTasks and completedTasks maps, keyed by adId, are shared with
 * AppReceiver and outlive any one service instance.
 */
package com.tortelix.ad.module;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tortelix.ad.model.AdModel;
import com.tortelix.ad.util.FileUtils;
import com.tortelix.ad.util.ReportUtil;
import com.tortelix.ad.util.download.DownloadHolder;
import com.tortelix.ad.util.download.DownloadTask;
import com.tortelix.ad.util.download.DownloadUtil;
import com.tortelix.ad.util.download.NotificationHelper;
import com.tortelix.ad.util.download.SegmentDownloader;
import com.tortelix.jhsdk.utils.HttpsUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownUtil extends Service {
    /**
     * Tasks that have started but not yet finished or failed; an adId found here makes
     * onStartCommand refuse a second download.
     */
    public static Map<String, DownloadTask> pendingTasks = Collections.synchronizedMap(new HashMap<String, DownloadTask>());
    /**
     * Tasks whose APK is in place; AppReceiver searches these when a package is installed, and
     * onStartCommand reuses an entry when its version matches.
     */
    public static Map<String, DownloadTask> completedTasks = Collections.synchronizedMap(new HashMap<String, DownloadTask>());
    /**
     * Static, so the receiver is registered only once across service instances; onDestroy resets
     * it.
     */
    private static boolean receiverRegistered = false;

    Context context;
    /**
     * Gives each new task its own notification id, starting at 1; each service instance keeps its
     * own counter.
     */
    private int nextTaskId = 1;
    private AppReceiver packageReceiver;
    private DownHandler handler;
    private ExecutorService executor;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (receiverRegistered && packageReceiver != null) {
            // Unregisters on the application context, the same context used to register it.
            getApplicationContext().unregisterReceiver(packageReceiver);
            receiverRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // A cached pool creates threads on demand, so downloads for different adIds can run at the
        // same time.
        executor = Executors.newCachedThreadPool();
        // The handler is created in onCreate, which runs on the main thread, so its notification
        // and install work runs there too.
        handler = new DownHandler(context);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AdModel adModel;
        try {
            // A missing bundle or a bad parcel throws here, and the start request is dropped after
            // the error is logged.
            Bundle bundle = intent.getBundleExtra("test");
            adModel = bundle.getParcelable("AD_ENTITY");
        } catch (Exception e) {
            e.printStackTrace();
            return super.onStartCommand(intent, flags, startId);
        }
        if (adModel == null) {
            Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
            return super.onStartCommand(intent, flags, startId);
        }
        // A pending task with the same adId means a download is already running, so only a toast
        // is shown.
        if (pendingTasks.containsKey(adModel.adId)) {
            Toast.makeText(context, "已存在此下载任务", Toast.LENGTH_SHORT).show();
        } else {
            DownloadTask task = null;
            // A completed task is reused when its version matches; otherwise a new task with a new
            // notification id is created.
            if (completedTasks.containsKey(adModel.adId)) {
                task = completedTasks.get(adModel.adId);
                //存在同一adId的广告不同版本问题
                if (task.getAd() != null && !TextUtils.equals(adModel.versionName, task.getAd().versionName)) {
                    task = createTask(adModel);
                }
            } else {
                task = createTask(adModel);
            }
            // The download always runs off the main thread; the toast appears right after queuing,
            // before any bytes arrive.
            executor.execute(new DownApkRunnable(task));
            Toast.makeText(context, "开始下载", Toast.LENGTH_SHORT).show();
        }

        // Registered on the first start command so that installs of downloaded packages can be
        // detected; the filter also lists PACKAGE_REMOVED, but AppReceiver ignores every action
        // except PACKAGE_ADDED.
        if (!receiverRegistered) {
            receiverRegistered = true;
            packageReceiver = new AppReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // Package broadcasts carry a package: URI, so the filter needs this scheme to match
            // them.
            filter.addDataScheme("package");
            getApplicationContext().registerReceiver(packageReceiver, filter);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Wraps the model in a new task with the next notification id and records it as pending unless
     * that adId already has an entry; for example, the third task this service creates gets id 3.
     */
    private DownloadTask createTask(AdModel model) {
        DownloadTask task = new DownloadTask();
        task.setAd(model);
        task.notificationId = nextTaskId;
        nextTaskId++;
        if (!pendingTasks.containsKey(model.adId)) {
            pendingTasks.put(model.adId, task);
        }
        return task;
    }

    /**
     * Static and holding only a weak reference to the context, so queued messages do not keep the
     * service alive; messages that arrive after the context is collected are dropped.
     */
    static class DownHandler extends Handler {
        WeakReference<Context> contextRef;

        public DownHandler(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Context context = contextRef.get();
            if (context == null) {
                return;
            }
            // The what codes are 1 for download complete, 2 for failed, 3 for progress (arg1
            // carries the notification id) and 4 for ready to install.
            switch (msg.what) {
                case 1:
                    NotificationHelper.showDownloadComplete(context, msg);
                    break;
                case 2:
                    NotificationHelper.showDownloadFailed(context, msg);
                    break;
                case 3:
                    NotificationHelper.showDownloadProgress(context, msg);
                    break;
                case 4:
                    Bundle bundle = msg.getData();
                    // The task arrives as a Serializable stored under the key what, which
                    // buildMessage sets.
                    DownloadTask task = (DownloadTask) bundle.getSerializable("what");
                    if (task == null) {
                        return;
                    }
                    AdModel ad = task.getAd();
                    // The ad is set to 2 and announced only when a shared listener exists;
                    // otherwise its status stays 1.
                    if (DownloadHolder.getSharedConfig() != null) {
                        ad.downloadStatus = 2;
                        DownloadHolder.getSharedConfig().onAdReady(ad);
                    }
                    // Derives the same base name DownApkRunnable used for the file, so the install
                    // intent points at the APK just written; getName drops any directory part, so
                    // a/b/app becomes app.
                    String apkFileBaseName;
                    if (!TextUtils.isEmpty(ad.fileName)) {
                        apkFileBaseName = ad.fileName;
                    } else {
                        apkFileBaseName = TextUtils.isEmpty(ad.fallbackFileName) ? DownloadUtil.md5(ad.adId) : ad.fallbackFileName;
                    }
                    apkFileBaseName = new File(apkFileBaseName).getName();
                    //删除等待缓存
                    if (pendingTasks.containsKey(ad.adId)) {
                        pendingTasks.remove(ad.adId);
                    }
                    Intent installIntent = DownloadUtil.createInstallIntent(context, apkFileBaseName);
                    // Without an intent there is no install prompt, but the task stays in
                    // completedTasks.
                    if (installIntent == null) {
                        return;
                    }
                    // A service has no activity task of its own, so starting an activity from it
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(installIntent);
                    break;
            }
        }
    }

    /**
     * Downloads one task's APK into a .tmp file using SegmentDownloader threads and polls their
     * progress once a second. It then renames the file to .apk and reports completion. If the .apk
     * already exists, it skips the network and reports completion at once.
     */
    class DownApkRunnable implements Runnable {
        DownloadTask task;
        AdModel ad;
        String adId;
        File apkFile, tempFile;
        /**
         * Number of segment threads; with 1, the whole file is a single segment.
         */
        private int threadCount = 1;
        /**
         * Bytes per segment, rounded up so that threadCount segments cover the whole file.
         */
        private int chunkSize;
        /**
         * 文件名，不含扩展名
         */
        private String fileBaseName;

        public DownApkRunnable(DownloadTask task) {
            this.task = task;
            this.ad = task.getAd();
            this.adId = ad.adId;
            if (!TextUtils.isEmpty(ad.fileName)) {
                this.fileBaseName = ad.fileName;
            } else {
                this.fileBaseName = TextUtils.isEmpty(ad.fallbackFileName) ? DownloadUtil.md5(adId) : ad.fallbackFileName;
            }
            // Keeps only the last path element so the files always land directly in the cache
            // directory.
            this.fileBaseName = new File(this.fileBaseName).getName();
            this.apkFile = new File(FileUtils.getCacheDir(context), fileBaseName + ".apk");
            this.tempFile = new File(FileUtils.getCacheDir(context), fileBaseName + ".tmp");

        }

        @Keep
        @Override
        public void run() {
            // An existing APK counts as already downloaded and gets the same completion and
            // install messages as a real download; pendingTasks is not cleared here, and
            // DownHandler removes the entry on message 4.
            if (apkFile.exists()) {
                task.setAd(ad);
                if (TextUtils.isEmpty(ad.packageName)) {
                    // Reads the package name from the file only when the ad did not supply one.
                    ad.packageName = readApkPackageName(apkFile.getPath());
                }
                //未上报过开始状态，进行上报
                if (!ad.trackSent) {
                    ad.trackSent = true;
                    ReportUtil.report(ad.firstTrackUrls);
                }
                Message message = buildMessage(task, 1);
                ad.downloadStatus = 1;
                task.setAd(ad);
                handler.sendMessage(message);
                if (DownloadHolder.getSharedConfig() != null) {
                    DownloadHolder.getSharedConfig().onAdReady(ad);
                }
                if (ad.doneUrls != null && ad.doneUrls.size() > 0) {
                    ReportUtil.report(ad.doneUrls);
                    ad.doneUrls = null;
                }
                completedTasks.put(adId, task);
                message = buildMessage(task, 4);
                handler.sendMessage(message);
                if (ad.errorUrls != null && ad.errorUrls.size() > 0) {
                    ReportUtil.report(ad.errorUrls);
                    ad.errorUrls = null;
                }
                return;
            }

            SegmentDownloader[] downloaders = new SegmentDownloader[threadCount];
            try {
                // Follows redirects starting from the adId itself, and falls back to adId when
                // resolution returns nothing.
                String redirectUrl = resolveRedirect(adId);
                if (TextUtils.isEmpty(redirectUrl)) {
                    redirectUrl = adId;
                }
                URLConnection connection;
                if (redirectUrl.startsWith("https")) {
                    connection = HttpsUtil.openConnection(redirectUrl);
                } else {
                    URL url = new URL(redirectUrl);
                    connection = url.openConnection();
                }
                // Asks for an uncompressed body so that getContentLength gives the real file size,
                // which the segments and percentages depend on.
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.connect();
                // This connection only measures the size; it is closed before the segment threads
                // open their own.
                int size = connection.getContentLength();
                if (connection instanceof HttpURLConnection) {
                    ((HttpURLConnection) connection).disconnect();
                }
                // A size of 0 or -1 (unknown length) cannot be split into segments, so the task
                // fails and is removed from pendingTasks so it can be retried.
                if (size <= 0) {
                    Log.i("DownUtil", "读取文件失败");
                    Message message = buildMessage(task, 2);
                    handler.sendMessage(message);
                    pendingTasks.remove(adId);
                    return;
                }

                // Ceiling division: 1001 bytes over 2 threads gives 501 per segment; with the
                // default single thread, the chunk equals the size.
                chunkSize = size % threadCount == 0 ? size / threadCount : size / threadCount + 1;

                for (int i = 0; i < downloaders.length; i++) {
                    // Segment numbers start at 1, and every thread writes into the same tempFile.
                    downloaders[i] = new SegmentDownloader(redirectUrl, tempFile, chunkSize, i + 1);
                    downloaders[i].setName("Thread:" + i);
                    downloaders[i].start();
                }

                int downloaded = 0;
                int percent = 0;
                ad.downloadProgress = percent;
                task.setAd(ad);
                // An initial 0 percent progress message shows the notification before the first
                // poll.
                Message message = buildMessage(task, 3);
                if (!ad.trackSent) {
                    ad.trackSent = true;
                    ReportUtil.report(ad.firstTrackUrls);
                }
                message.arg1 = task.notificationId;
                handler.sendMessage(message);
                boolean finished = false;

                // Each pass adds up the bytes from all segments and keeps looping while any
                // segment reports itself unfinished.
                while (!finished) {
                    downloaded = 0;
                    finished = true;
                    for (int i = 0; i < downloaders.length; i++) {
                        downloaded += downloaders[i].getDownloaded();
                        if (!downloaders[i].isFinished()) {
                            finished = false;
                        }
                    }

                    // Multiplying in float keeps the product from overflowing an int for large
                    // files; for example, 300000000 of 600000000 bytes gives 50.
                    percent = (int) ((downloaded * 100.0f) / size);
                    ad.downloadProgress = percent;
                    message = buildMessage(task, 3);
                    message.arg1 = task.notificationId;
                    handler.sendMessage(message);
                    // This sleep is what can throw InterruptedException, which is handled as a
                    // failure below.
                    Thread.sleep(1000);
                }
                // After the rename, later runs that check apkFile.exists() treat the file as a
                // finished APK.
                tempFile.renameTo(apkFile);
                message = buildMessage(task, 1);
                // The package name comes from the archive itself, replacing any value the ad
                // carried.
                ad.packageName = readApkPackageName(apkFile.getPath());
                ad.downloadStatus = 1;
                task.setAd(ad);
                handler.sendMessage(message);
                if (DownloadHolder.getSharedConfig() != null) {
                    DownloadHolder.getSharedConfig().onAdReady(ad);
                }
                if (ad.doneUrls != null && ad.doneUrls.size() > 0) {
                    ReportUtil.report(ad.doneUrls);
                    ad.doneUrls = null;
                }
                // The task moves from pending to completed before the install message, so
                // AppReceiver can match the package once it is installed.
                completedTasks.put(adId, task);
                pendingTasks.remove(adId);
                task.setAd(ad);
                message = buildMessage(task, 4);
                handler.sendMessage(message);
                if (ad.errorUrls != null && ad.errorUrls.size() > 0) {
                    ReportUtil.report(ad.errorUrls);
                    ad.errorUrls = null;
                }
                Log.d("DownUtil", " all of downloadSize:" + downloaded);

            } catch (MalformedURLException e) {
                // Every failure path deletes the partial file and frees the adId so a new start
                // command can try again.
                e.printStackTrace();
                Message message = buildMessage(task, 2);
                handler.sendMessage(message);
                tempFile.delete();
                pendingTasks.remove(adId);
            } catch (IOException e) {
                e.printStackTrace();
                Message message = buildMessage(task, 2);
                handler.sendMessage(message);
                tempFile.delete();
                pendingTasks.remove(adId);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Message message = buildMessage(task, 2);
                handler.sendMessage(message);
                tempFile.delete();
                pendingTasks.remove(adId);
            }
        }
    }

    /**
     * Follows HTTP redirects by recursion: a 200 response returns the current address, and any
     * other code recurses on its Location header. On an exception it returns the last address it
     * had, which is null if a response had no Location. For https, the connection opens implicitly
     * when the response code is read.
     */
    private String resolveRedirect(String address) {
        String location = address;
        try {
            URLConnection connection;
            if (address.startsWith("https")) {
                connection = HttpsUtil.openConnection(address);
            } else {
                URL url = new URL(address);
                connection = url.openConnection();
                HttpURLConnection urlConnection = (HttpURLConnection) connection;
                urlConnection.setInstanceFollowRedirects(true);
                connection.connect();
            }
            HttpURLConnection urlConnection = (HttpURLConnection) connection;
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                urlConnection.disconnect();
                return address;
            }
            location = connection.getHeaderField("Location");
            urlConnection.disconnect();
            return resolveRedirect(location);
        } catch (Exception e) {
            e.printStackTrace();
            return location;
        }
    }

    private Message buildMessage(DownloadTask task, int what) {
        // Every message carries the task as a Serializable under the key what, which DownHandler
        // reads back for message 4; obtainMessage takes the Message from the shared pool.
        Message message = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putSerializable("what", task);
        message.setData(bundle);
        message.what = what;
        return message;
    }

    /**
     * Parses the APK archive's manifest through PackageManager and returns an empty string when
     * the file cannot be parsed, because getPackageArchiveInfo then returns null and the
     * dereference throws.
     */
    private String readApkPackageName(String apkFilePath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
            return packageInfo.packageName;
        } catch (Exception e) {
            return "";
        }
    }
}

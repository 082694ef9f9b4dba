/*
 * Posts download notifications for completion, failure and progress, each built from a Message
 * whose Bundle holds a DownloadTask under "what". The three methods share a static
 * NotificationManager that is fetched lazily. On Android O and later they also share channel
 * "10001", which is created by whichever method runs first. Each one titles its notification with
 * fileName, else fallbackFileName, else the MD5 of adId. It posts under the task's notificationId,
 * so later posts for the same download replace earlier ones. Exceptions are printed, and that id
 * is cancelled.
 */
package com.tortelix.ad.util.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import com.tortelix.ad.model.AdModel;
import com.tortelix.ad.util.Logger;

import java.util.Locale;

public class NotificationHelper {

    /**
     * This is null until the first show call, and after that all three methods reuse it.
     */
    static NotificationManager notificationManager;

    /**
     * 下载成功的提示
     */
    public static void showDownloadComplete(Context context, Message message) {
        // This stays 0 if something throws before the task is read, and then the catch cancels id
        // 0.
        int notificationId = 0;
        try {

            if (notificationManager == null) {
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The channel is created only together with the manager fetch, so it is registered
                // once while the static field stays set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    //创建NotificationChannel
                    NotificationChannel channel = new NotificationChannel("10001", "default", NotificationManager.IMPORTANCE_LOW);
                    //注册通道，注册后除非卸载再安装否则不改变
                    notificationManager.createNotificationChannel(channel);
                }
            }
            // The sender must put the task under "what". If it is absent, task is null and getAd
            // throws into the catch.
            DownloadTask task = (DownloadTask) message.getData().getSerializable("what");
            AdModel ad = task.getAd();
            // For example, with empty fileName and fallbackFileName and adId "42", the title uses
            // md5("42").
            String name = TextUtils.isEmpty(ad.fileName) ? (TextUtils.isEmpty(ad.fallbackFileName) ? DownloadUtil.md5(ad.adId) : ad.fallbackFileName) : ad.fileName;
            notificationId = task.notificationId;

            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(context, "10001");
                builder.setChannelId("10001");
            } else {
                builder = new Notification.Builder(context);
            }

            builder.setContentTitle("下载 " + name);
            // A full bar, 100 of 100, marks completion.
            builder.setProgress(100, 100, false).setContentText("已下载成功");
            builder.setSmallIcon(android.R.drawable.stat_sys_download_done);

            // This name skips the MD5 step. With fileName empty, it passes fallbackFileName on as
            // it is.
            Intent installIntent = DownloadUtil.createInstallIntent(context, TextUtils.isEmpty(ad.fileName) ? ad.fallbackFileName : ad.fileName);

            // createInstallIntent returns null on failure. This call then throws, and the catch
            // cancels the notification.
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_IMMUTABLE is passed only from M on, where the flag exists; older versions get
            // 0.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, installIntent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
            // Tapping the notification opens the installer and removes the notification.
            builder.setAutoCancel(true);
            builder.setContentIntent(pendingIntent);
            notificationManager.notify(notificationId, builder.build());


        } catch (Exception e) {
            e.printStackTrace();
            notificationManager.cancel(notificationId);
        }
    }

    /**
     * 下载失败的提示
     */
    public static void showDownloadFailed(Context context, Message message) {
        int notificationId = 0;
        try {

            if (notificationManager == null) {
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    //创建NotificationChannel
                    NotificationChannel channel = new NotificationChannel("10001", "default", NotificationManager.IMPORTANCE_LOW);
                    //注册通道，注册后除非卸载再安装否则不改变
                    notificationManager.createNotificationChannel(channel);
                }
            }
            DownloadTask task = (DownloadTask) message.getData().getSerializable("what");
            AdModel ad = task.getAd();
            String name = TextUtils.isEmpty(ad.fileName) ? (TextUtils.isEmpty(ad.fallbackFileName) ? DownloadUtil.md5(ad.adId) : ad.fallbackFileName) : ad.fileName;

            // A failure before any progress posts nothing. After some progress, the notification
            // under the same id is replaced by an empty bar reading failed.
            if (ad.downloadProgress != 0) {//下载中有了进度才提示取消
                notificationId = task.notificationId;
                Notification.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder = new Notification.Builder(context, "10001");
                    builder.setChannelId("10001");
                } else {
                    builder = new Notification.Builder(context);
                }

                builder.setContentTitle("下载 " + name);
                builder.setProgress(100, 0, false).setContentText("下载失败");
                builder.setSmallIcon(android.R.drawable.stat_sys_download_done);

                notificationManager.notify(notificationId, builder.build());
            }

        } catch (Exception e) {
            notificationManager.cancel(notificationId);
            e.printStackTrace();
        }
    }

    /**
     * 显示下载进度
     */
    public static void showDownloadProgress(Context context, Message message) {
        int notificationId = 0;
        try {

            if (notificationManager == null) {
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    //创建NotificationChannel
                    NotificationChannel channel = new NotificationChannel("10001", "default", NotificationManager.IMPORTANCE_LOW);
                    //注册通道，注册后除非卸载再安装否则不改变
                    notificationManager.createNotificationChannel(channel);
                }
            }
            Logger.debug("NotificationUtil","notifyDownLoadProgress");
            DownloadTask task = (DownloadTask) message.getData().getSerializable("what");
            AdModel ad = task.getAd();
            String name = TextUtils.isEmpty(ad.fileName) ? (TextUtils.isEmpty(ad.fallbackFileName) ? DownloadUtil.md5(ad.adId) : ad.fallbackFileName) : ad.fileName;
            notificationId = task.notificationId;

            // downloadProgress is taken as a percent. 37 gives a bar at 37 of 100 and text ending
            // in 37%.
            int progress = ad.downloadProgress;
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(context, "10001");
                builder.setChannelId("10001");
            } else {
                builder = new Notification.Builder(context);
            }

            // Locale.US keeps the formatting the same whatever the device locale is.
            builder.setContentTitle(String.format(Locale.US, "下载 %s", name));
            builder.setProgress(100, progress, false).setContentText("已下载" + progress + "%");
            // Progress posts use the moving download icon; the complete and failed posts switch to
            // the done icon.
            builder.setSmallIcon(android.R.drawable.stat_sys_download);
            notificationManager.notify(notificationId, builder.build());


        } catch (Exception e) {
            notificationManager.cancel(notificationId);
            e.printStackTrace();
        }
    }
}

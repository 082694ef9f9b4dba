/*
 * Static helpers for the ad download flow. They launch an installed app by package name, build an
 * intent that opens a downloaded APK in the installer, hash text to lowercase hex MD5 for use as a
 * fallback file name, and find the video cache directory.
 */
package com.tortelix.ad.util.download;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.tortelix.ad.util.FileUriUtil;
import com.tortelix.ad.util.FileUtils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DownloadUtil  {
    /**
     * 下载目录
     */
    public static final String downloadDir= Environment.getExternalStorageDirectory().getAbsolutePath()+"/appDownLoad";

    public static void launchApp(Context context, String packageName){
        // A null or empty name returns without doing anything.
        if(TextUtils.isEmpty(packageName)) return;
        try {
            Intent intent  = context.getPackageManager().getLaunchIntentForPackage(packageName);
            // The intent is null when the package has no launchable activity, for example when it
            // isn't installed, and then nothing starts.
            if(intent!=null) {
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // NEW_TASK lets a non-activity context start the activity. setFlags replaces any
                // flags already on the intent.
                intent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(intent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /** 创建 跳转到安装页面的intent。 */
    public static Intent createInstallIntent(Context context, final String fileName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The file is fileName plus ".apk" in the download dir, so "game" opens game.apk. Any
            // exception makes this return null, so callers must check the result.
            FileUriUtil.setIntentData(context,intent,"application/vnd.android.package-archive",new File(FileUtils.getDownloadDir(context),fileName+".apk"),true);
            return intent;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 获取字符串的md5。 */
    public static String md5(String text) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII text is hashed in that
            // encoding.
            byte[] bytes = messageDigest.digest(text.getBytes());
            return toHex(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (byte b : bytes) {
            // %02x keeps leading zeros and prints negative bytes unsigned, for example -1 as ff.
            // MD5's 16 bytes therefore always give 32 characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
    public static File getVideoCacheDir(Context context) {
        return FileUtils.getCacheDir(context, "video-cache");
    }
}

/*
 * Returns subdirectories of the app cache directory, creating them if absent; download and
 * install-package paths share the download subdirectory.
 */
package com.tortelix.ad.util;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /**
     * 下载缓存目录：DownUtil 在此写入 .tmp 和 .apk
     */
    public static File getCacheDir(Context context) {
        return getCacheDir(context, "download");
    }

    public static File getCacheDir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        // The result is ignored, so an existing directory is returned as well.
        dir.mkdirs();
        return dir;
    }

    /**
     * 安装包所在目录，与下载目录相同
     */
    public static File getDownloadDir(Context context) {
        return getCacheDir(context);
    }
}

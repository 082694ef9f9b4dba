/*
 * Builds URIs and intent data for local files in a way that other apps can open. From API 24 it
 * uses a content URI from YFileProvider; on older versions it uses a plain file URI.
 */
package com.tortelix.ad.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.io.File;

public class FileUriUtil {

    public static Uri getUri(Context context, File file) {

        // From API 24, handing a file URI to another app is rejected, so a content URI is used
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getFileProviderUri(context, file);
        }

        return Uri.fromFile(file);
    }

    public static Uri getFileProviderUri(Context context, File file) {
        // The authority is the app's package name plus ".fileprovider". It must match the provider
        // authority declared in the manifest.
        return YFileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * Sets the file's URI and MIME type on the intent. On API 24 and above it also adds URI grant
     * flags so that the receiving app can open the content URI.
     */
    public static void setIntentData(Context context, Intent intent, String type, File file, boolean writeAble) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = getUri(context, file);
            int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
            if (writeAble) {
                flags |= Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
            }
            intent.addFlags(flags);
            intent.setDataAndType(uri, type);
        } else {
            // //普通方式
            intent.setDataAndType(Uri.fromFile(file), type);
        }
    }
}

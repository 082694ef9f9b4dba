/*
 * A process-wide singleton that reads asset files into BitmapDrawables. It keeps the application
 * context, so the shared instance does not hold on to an Activity.
 */
package com.tortelix.ad.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

public class AssetDrawableLoader {

    private static AssetDrawableLoader instance;
    private Context context;

    private AssetDrawableLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AssetDrawableLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AssetDrawableLoader(context);
        }
        return instance;
    }

    public Drawable loadDrawable(String fileName) {
        InputStream stream = null;
        try {
            stream = context.getAssets().open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The bitmap is decoded from the stream here, so the stream can be closed right after.
        final BitmapDrawable drawable = new BitmapDrawable(null, stream);
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The target density is xxhdpi (480 dpi), so the bitmap is scaled as if it were drawn for
        // that screen density.
        drawable.setTargetDensity(DisplayMetrics.DENSITY_XXHIGH);
        return drawable;
    }
}

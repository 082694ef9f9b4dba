/*
 * Loads images for ImageViews through one process-wide instance: loadImage shows an optional
 * placeholder, serves a cached bitmap at once when allowed, and otherwise downloads and decodes on
 * a two-thread pool before posting the result to the main thread. The in-memory cache is shared by
 * all callers and guarded by synchronizing on the map itself.
 */
package com.tortelix.ad.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tortelix.ad.util.Logger;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载
 */
public class ImageLoader {

    private static ImageLoader instance;
    /**
     * At most two images download at a time; further requests wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Nothing is ever removed, so a cached bitmap stays for the life of the instance.
     */
    private final Map<String, Bitmap> memoryCache = new HashMap<>();

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * Downloads and decodes the image off the main thread and sets it on the view on the main
     * thread. useCache keeps the decoded bitmap in memory for the next call with the same url;
     * placeholder, when not null, shows until the image is there.
     */
    public void loadImage(final String url, final ImageView imageView, final boolean useCache, Drawable placeholder) {
        if (placeholder != null) {
            imageView.setImageDrawable(placeholder);
        }
        // A null or empty url leaves the placeholder, or the view's previous image, in place.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        synchronized (memoryCache) {
            if (useCache && memoryCache.containsKey(url)) {
                imageView.setImageBitmap(memoryCache.get(url));
                return;
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // decodeStream returns null for data that is not an image; then nothing is
                    // cached or shown.
                    if (bitmap == null) {
                        return;
                    }
                    if (useCache) {
                        synchronized (memoryCache) {
                            memoryCache.put(url, bitmap);
                        }
                    }
                    // Views may only be touched on the main thread, hence the post from the
                    // worker.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    Logger.error("ImageLoader", url + " " + e);
                }
            }
        });
    }
}

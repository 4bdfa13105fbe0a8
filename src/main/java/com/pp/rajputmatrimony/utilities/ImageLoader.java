/*
 * Shows a remote image in an ImageView. A hit in a process-wide cache is set at once; on a miss a
 * grey placeholder is set, and one of three shared worker threads downloads and decodes the image,
 * caches it, and posts it to the main thread. The view's tag records the URL it asked for last, so
 * a result that arrives after the view has moved on is dropped.
 */
package com.pp.rajputmatrimony.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the main thread into views, keeping the loaded ones in a memory cache. A plain
 * grey placeholder shows while an image loads or when it can't be loaded.
 */
public class ImageLoader {

    /**
     * Static and shared by every instance; only successful decodes are put here, so a URL that
     * failed is downloaded again the next time it is asked for.
     */
    private static final Map<String, Bitmap> cache = new ConcurrentHashMap<>();
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        // The tag is set before the early return so that a pending download for an older URL sees
        // a mismatch and does not overwrite this image.
        imageView.setTag(url);
        Bitmap cached = cache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageDrawable(new ColorDrawable(Color.LTGRAY));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap != null) {
                    cache.put(url, bitmap);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A recycled view may show another image by now.
                        if (bitmap != null && url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap download(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // decodeStream gives null for data it cannot decode; that null and any exception,
            // including the IOException getInputStream throws for an HTTP error status, make this
            // method return null.
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}

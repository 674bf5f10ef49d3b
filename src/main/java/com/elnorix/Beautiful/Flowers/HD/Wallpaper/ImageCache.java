/*
 * Keeps decoded asset images in one process-wide LruCache, sized to an eighth of the heap limit
 * and measured in bitmap bytes. getBitmap returns a hit at once. On a miss it queues the decode on
 * a single background thread, stores the result and posts the callback to the main looper. The
 * task does not check the cache again, so requests for the same path made before the first
 * finishes each decode it again.
 */
package com.elnorix.Beautiful.Flowers.HD.Wallpaper;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's one memory cache of decoded assets. A miss is decoded off the main thread and
 * handed to the callback on the main thread.
 */
public final class ImageCache {
    private static ImageCache instance;
    private final Context context;
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, BitmapDrawable> cache =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String path, BitmapDrawable image) {
                    return image.getBitmap().getByteCount();
                }
            };

    private ImageCache(Context context) {
        // Holding the application context keeps the static instance from pinning an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized so concurrent first calls create only one instance; the context passed on later
     * calls is ignored.
     */
    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache(context);
        }
        return instance;
    }

    /** Answers the cached image, or null after starting its load for the callback. */
    public BitmapDrawable getBitmap(final String assetPath, final ImageLoadCallback callback) {
        BitmapDrawable cached = cache.get(assetPath);
        if (cached != null) return cached;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = context.getAssets().open(assetPath)) {
                    final BitmapDrawable image = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
                    cache.put(assetPath, image);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onImageLoaded(image);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        // null tells the caller to wait for the callback; after an IOException the callback never
        // runs.
        return null;
    }
}

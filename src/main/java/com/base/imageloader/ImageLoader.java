/*
 * Entry point for loading network images. load makes a Request; its into builds an Action and
 * passes it to submit, which wraps it in a BitmapHunter for the background executor. The hunter
 * posts its result back through deliver onto the main looper. The single instance holds the HTTP
 * client, the executor, the main-thread handler and the sequence counter that every load shares.
 */
package com.base.imageloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

/**
 * 网络图片加载: 在 ImageLoaderExecutorService 上下载与解码, 在主线程交付
 */
public class ImageLoader {

    public enum Priority {
        NORMAL
    }

    public enum LoadedFrom {
        NETWORK
    }

    private static volatile ImageLoader singleton;

    final OkHttpClient client = new OkHttpClient();
    private final ImageLoaderExecutorService service = new ImageLoaderExecutorService();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger sequenceGenerator = new AtomicInteger();

    private ImageLoader() {
    }

    /**
     * Double-checked locking on the volatile field creates the instance once, even under
     * concurrent first calls; the context argument is not read.
     */
    public static ImageLoader getInstance(Context context) {
        if (singleton == null) {
            synchronized (ImageLoader.class) {
                if (singleton == null) {
                    singleton = new ImageLoader();
                }
            }
        }
        return singleton;
    }

    public Request load(String url) {
        return new Request(this, url);
    }

    void submit(Action action) {
        // incrementAndGet gives each hunter a distinct, increasing sequence, starting at 1 for the
        // first submit.
        service.submit(new BitmapHunter(this, action, sequenceGenerator.incrementAndGet()));
    }

    void deliver(Runnable runnable) {
        mainHandler.post(runnable);
    }
}

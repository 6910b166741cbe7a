package com.base.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 一张要加载的图片
 */
public final class Request {

    final ImageLoader imageLoader;
    final String url;
    /**
     * Every request is NORMAL; nothing here sets another priority.
     */
    final ImageLoader.Priority priority = ImageLoader.Priority.NORMAL;

    Request(ImageLoader imageLoader, String url) {
        this.imageLoader = imageLoader;
        this.url = url;
    }

    /**
     * Loads in the background, then on the main thread sets the bitmap on the target and calls
     * callback.onSuccess, or calls callback.onError when the image cannot be had.
     */
    public void into(ImageView target, final Callback callback) {
        // The url serves as key and tag is null; the policy, error and fade arguments are zero,
        // null or false because Action ignores them.
        imageLoader.submit(new Action<ImageView>(imageLoader, target, this, 0, 0, 0, null, url, null, false) {
            @Override
            void complete(Bitmap result, ImageLoader.LoadedFrom from) {
                // complete runs on the main thread, so the view may be set here.
                target.setImageBitmap(result);
                // callback may be null: the bitmap is still set, but an error then goes nowhere.
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            void error(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }
}

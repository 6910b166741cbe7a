package com.base.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * 一次加载的去向; complete 与 error 在主线程调用
 */
abstract class Action<T> {

    final ImageLoader imageLoader;
    final T target;
    final Request request;
    final String key;
    final Object tag;

    /**
     * This loader keeps no cache and shows no error image, so the policies, the error image and
     * noFade are not used.
     */
    Action(ImageLoader imageLoader, T target, Request request, int memoryPolicy, int networkPolicy,
           int errorResId, Drawable errorDrawable, String key, Object tag, boolean noFade) {
        this.imageLoader = imageLoader;
        this.target = target;
        this.request = request;
        this.key = key;
        this.tag = tag;
    }

    /**
     * Runs on the main thread; from is always NETWORK, since LoadedFrom has no other value and
     * nothing is cached.
     */
    abstract void complete(Bitmap result, ImageLoader.LoadedFrom from);

    /**
     * e is whatever hunt threw, delivered on the main thread.
     */
    abstract void error(Exception e);
}

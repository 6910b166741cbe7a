/*
 * Downloads one image over HTTP on a worker thread and hands the outcome back to the main thread.
 * ImageLoader.submit wraps an Action in a hunter with a fresh sequence number and gives it to its
 * executor. run calls hunt, which downloads the whole body through the loader's shared
 * OkHttpClient and decodes it. It then posts either action.complete with the bitmap or
 * action.error with the exception through ImageLoader.deliver.
 */
package com.base.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 在线程池中下载并解码一张图片
 */
class BitmapHunter implements Runnable {

    /**
     * Order of submission; equal priorities run in this order.
     */
    final int sequence;
    private final ImageLoader imageLoader;
    private final Action action;

    BitmapHunter(ImageLoader imageLoader, Action action, int sequence) {
        this.imageLoader = imageLoader;
        this.action = action;
        this.sequence = sequence;
    }

    ImageLoader.Priority getPriority() {
        return action.request.priority;
    }

    @Override
    public void run() {
        try {
            // Any exception from hunt, including the IllegalArgumentException from a bad url,
            // lands in the catch below, so a failed load still reaches the action through error.
            final Bitmap bitmap = hunt();
            imageLoader.deliver(new Runnable() {
                @Override
                public void run() {
                    action.complete(bitmap, ImageLoader.LoadedFrom.NETWORK);
                }
            });
        } catch (final Exception e) {
            imageLoader.deliver(new Runnable() {
                @Override
                public void run() {
                    action.error(e);
                }
            });
        }
    }

    /**
     * A bad url throws IllegalArgumentException; a failed response or undecodable body throws
     * IOException.
     */
    private Bitmap hunt() throws IOException {
        okhttp3.Request request = new okhttp3.Request.Builder().url(action.request.url).build();
        // try-with-resources closes the response, which releases the connection, on every exit,
        // including the throws below.
        try (Response response = imageLoader.client.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " " + action.request.url);
            }
            // bytes() reads the entire body into memory before decoding; BitmapFactory returns
            // null rather than throwing for data it cannot decode, which is why the null check
            // follows.
            byte[] bytes = body.bytes();
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                throw new IOException("Failed to decode image " + action.request.url);
            }
            return bitmap;
        }
    }
}

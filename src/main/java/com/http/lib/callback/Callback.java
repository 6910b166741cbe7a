package com.http.lib.callback;

import android.graphics.Bitmap;

import com.http.lib.exception.HttpException;
import com.http.lib.model.SwitchState;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求回调; 除 onSuccessAsync 与 convertResponse 外都在主线程调用
 */
public interface Callback<T> {

    void onStart();

    void onSuccess(Request request, String response);

    /**
     * Called on the OkHttp thread with the same result as onSuccess.
     */
    void onSuccessAsync(Request request, String response);

    /**
     * The Bitmap form of onSuccess, used with BitmapCallback.
     */
    void onSuccess(Request request, Bitmap response);

    void onError(Request request, HttpException exception);

    void onFinish();

    void uploadProgress(int progress);

    void downloadProgress(int progress);

    /**
     * Reports the host list after the request ends, and whether it switched lines.
     */
    void switchLines(List<String> host, SwitchState switchState);

    /**
     * Runs on the OkHttp thread and turns the response into the callback's type.
     */
    T convertResponse(Response response) throws Throwable;
}

/*
 * Gives empty default bodies for every lifecycle, progress and line-switch hook of Callback, so a
 * subclass overrides only the hooks it needs. The class stays abstract and leaves convertResponse,
 * which turns the raw response into T, to subclasses such as StringCallback.
 */
package com.http.lib.callback;

import android.graphics.Bitmap;

import com.http.lib.exception.HttpException;
import com.http.lib.model.SwitchState;

import java.util.List;

import okhttp3.Request;

/**
 * 抽象Callback
 */
public abstract class AbsCallback<T> implements Callback<T> {

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(Request request, String response) {
    }

    @Override
    public void onSuccessAsync(Request request, String response) {
    }

    @Override
    public void onSuccess(Request request, Bitmap response) {
    }

    @Override
    public void onError(Request request, HttpException exception) {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void uploadProgress(int progress) {
    }
    @Override
    public void downloadProgress(int progress) {
    }

    @Override
    public void switchLines(List<String> host, SwitchState switchState) {
    }
}

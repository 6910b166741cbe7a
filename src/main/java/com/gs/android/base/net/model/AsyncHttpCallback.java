/*
 * Turns the HTTP library's string responses into two outcomes for subclasses. onSuccessAsync
 * parses the body into a BaseJsonResponse and passes its data as a Map to onRequestSuccess when
 * code is 0; any other code goes to onRequestFailed with the server's code and message. Transport
 * errors from onError go to onRequestFailed with the library's code and message. The other
 * overrides only forward to the superclass, and parsing happens in onSuccessAsync rather than
 * onSuccess.
 */
package com.gs.android.base.net.model;

import com.gs.android.base.SDKLoader;
import com.gs.android.base.utils.ResourceUtil;
import com.http.lib.callback.StringCallback;
import com.http.lib.exception.HttpException;

import com.google.gson.Gson;

import java.util.Map;

import okhttp3.Request;

public abstract class AsyncHttpCallback extends StringCallback {

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }

    @Override
    public void onSuccess(Request request, String s) {
        super.onSuccess(request, s);
    }

    @Override
    public void onSuccessAsync(Request request, String s) {
        super.onSuccessAsync(request, s);
        BaseJsonResponse jsonResponse;
        try {
            jsonResponse = new Gson().fromJson(s, BaseJsonResponse.class);
            if (jsonResponse == null) {
                throw new IllegalStateException("empty response");
            }
        } catch (Throwable e) {
            String message = SDKLoader.applicationContext.getString(ResourceUtil.getStringId(SDKLoader.applicationContext, "gs_string_json_parse_error"));
            onRequestFailed(-1, message);
            return;
        }
        int code = jsonResponse.getCode();
        String message = jsonResponse.getMessage();
        if (code == 0){
            // Data is parsed again into a raw Map; Gson turns JSON numbers in such a map into
            // Double, so an id of 5 arrives as 5.0.
            Map<String, Object> data = new Gson().fromJson(jsonResponse.getData(), Map.class);
            onRequestSuccess(data);
        }else {
            onRequestFailed(code, message);
        }
    }

    @Override
    public void onError(Request request, HttpException e) {
        super.onError(request, e);
        onRequestFailed(e.getErrorCode(), e.getMessage());
    }

    public abstract void onRequestSuccess(Map<String, Object> data);

    public abstract void onRequestFailed(int errorCode, String message);
}

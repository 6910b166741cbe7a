/*
 * Turns the library's string responses into onRequestSuccess with a Map, or onRequestFailed with a
 * code and localized text, and parses in onSuccess. When built with an Activity, it shows a
 * progress dialog through the shared DialogUtils instance from onStart until onFinish; the
 * no-argument constructor skips the dialog. An envelope code of 0 means success, other codes pass
 * the server's code and message through, and unparsable bodies become -1.
 */
package com.gs.android.base.net.model;

import android.app.Activity;

import com.gs.android.base.SDKLoader;
import com.gs.android.base.utils.DialogUtils;
import com.gs.android.base.utils.ResourceUtil;
import com.http.lib.callback.StringCallback;
import com.http.lib.exception.HttpException;

import com.google.gson.Gson;

import java.util.Map;

import okhttp3.Request;

public abstract class BasicHttpCallback extends StringCallback {

    /**
     * Null when the no-argument constructor is used; this field alone decides whether a progress
     * dialog is shown and closed.
     */
    private Activity dialogContext;

    public BasicHttpCallback(){

    }

    public BasicHttpCallback(Activity context){
        dialogContext = context;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(dialogContext != null){
            DialogUtils.getInstance().createProgress(dialogContext);
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if(dialogContext != null){
            DialogUtils.getInstance().closeProgressDialog();
        }
    }

    @Override
    public void onSuccess(Request request, String s) {
        super.onSuccess(request, s);
        BaseJsonResponse jsonResponse;
        try {
            jsonResponse = new Gson().fromJson(s, BaseJsonResponse.class);
            if (jsonResponse == null) {
                throw new IllegalStateException("empty response");
            }
        } catch (Throwable e) {
            String message = SDKLoader.applicationContext.getString(ResourceUtil.getStringId(SDKLoader.applicationContext, "gs_string_unknown_error"));
            onRequestFailed(-1, message);
            return;
        }
        int code = jsonResponse.getCode();
        String message = jsonResponse.getMessage();
        if (code == 0){
            // Gson's raw Map turns JSON numbers into Double, so subclasses must read numeric
            // fields as Double or Number.
            Map<String, Object> data = new Gson().fromJson(jsonResponse.getData(), Map.class);
            onRequestSuccess(data);
        }else {
            onRequestFailed(code, message);
        }
    }

    @Override
    public void onError(Request request, HttpException e) {
        super.onError(request, e);
        String message;
        // Maps the library's error codes to localized text: 0 unknown, 2 null pointer, 3
        // certificate check, 4 class cast, 5 Gson parse; any other code is treated as a network
        // error. The original code is still passed on.
        if (e.getErrorCode() == 0){
            message = SDKLoader.applicationContext.getString(ResourceUtil.getStringId(SDKLoader.applicationContext, "gs_string_unknown_error"));
        }else if (e.getErrorCode() == 2){
            message = SDKLoader.applicationContext.getString(ResourceUtil.getStringId(SDKLoader.applicationContext, "gs_string_null_pointer_exception"));
        }else if(e.getErrorCode() == 3){
            message = SDKLoader.applicationContext.getString(ResourceUtil.getStringId(SDKLoader.applicationContext, "gs_string_certificate_verify_error"));
        }else if(e.getErrorCode() == 4){
            message = SDKLoader.applicationContext.getString(ResourceUtil.getStringId(SDKLoader.applicationContext, "gs_string_class_cast_error"));
        }else if (e.getErrorCode() == 5){
            message = SDKLoader.applicationContext.getString(ResourceUtil.getStringId(SDKLoader.applicationContext, "gs_string_json_parse_error"));
        }else {
            message = SDKLoader.applicationContext.getString(ResourceUtil.getStringId(SDKLoader.applicationContext, "gs_string_network_error"));
        }
        // The library's own code is forwarded rather than -1, so a certificate failure arrives as
        // code 3 together with the certificate text.
        onRequestFailed(e.getErrorCode(), message);
    }


    public abstract void onRequestSuccess(Map<String, Object> data);

    public abstract void onRequestFailed(int code, String message);
}

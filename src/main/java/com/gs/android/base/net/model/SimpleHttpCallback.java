/*
 * Parses the envelope's data into a single object of the given class and reports failures with an
 * extra Map argument. On code 0 the data becomes an entityClass instance, or null when absent. On
 * a non-zero code the data is also offered as a Map so callers can read details of the failure. An
 * unparsable envelope uses -1, an entity that fails to parse uses -2, and transport errors use the
 * library's code with localized text and a null map. An optional Activity gets a progress dialog
 * from onStart until onFinish.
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

public abstract class SimpleHttpCallback<T> extends StringCallback {

    /**
     * Target type for Gson, required because T is erased at runtime.
     */
    private Class<T> entityClass;

    private Activity context;

    /**
     * Without an Activity no progress dialog is shown, since context stays null.
     */
    public SimpleHttpCallback(Class<T> clazz){
        this.entityClass = clazz;
    }

    public SimpleHttpCallback(Class<T> clazz, Activity context){
        this.entityClass = clazz;
        this.context = context;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(context != null){
            DialogUtils.getInstance().createProgress(context);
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
            onRequestFailed(-1, message, null);
            return;
        }
        int code = jsonResponse.getCode();
        String message = jsonResponse.getMessage();
        if (code == 0){
            T data = null;
            if(jsonResponse.getData() != null){
                // The data element is written back to JSON text and parsed again as entityClass; a
                // mismatch reports -2, which callers can tell apart from -1 for a bad envelope.
                String dataStr = jsonResponse.getData().toString();
                try {
                    data = new Gson().fromJson(dataStr, entityClass);
                } catch (Throwable e) {
                    String message_result = SDKLoader.applicationContext.getString(ResourceUtil.getStringId(SDKLoader.applicationContext, "gs_string_json_parse_error"));
                    onRequestFailed(-2, message_result, null);
                    return;
                }
            }
            onRequestSuccess(data);
        }else {
            Map<String, Object> data = null;
            // Failure details are optional: if the data is absent, the Map stays null, and if it
            // is not a JSON object the exception is swallowed, so the server's code and message
            // are still delivered.
            try {
                data = new Gson().fromJson(jsonResponse.getData(), Map.class);
            } catch (Throwable e) {
            }
            onRequestFailed(code, message, data);

        }
    }

    @Override
    public void onError(Request request, HttpException e) {
        super.onError(request, e);
        String message;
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
        // Transport errors never carry a map, so the third argument is null, as it is for envelope
        // parse failures.
        onRequestFailed(e.getErrorCode(), message, null);
    }


    @Override
    public void onFinish() {
        super.onFinish();
        if(context != null){
            DialogUtils.getInstance().closeProgressDialog();
        }
    }

    public abstract void onRequestSuccess(T data);

    public abstract void onRequestFailed(int code, String message, Map<String, Object> data);
}

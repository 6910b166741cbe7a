/*
 * Parses envelopes whose data is a JSON array into a List of the given entity class. On code 0
 * each array element is converted with Gson and collected; onRequestSuccess gets the list, or null
 * when data is absent. Failures go to onRequestFailed: -1 for an unparsable envelope or array, the
 * server's code for a non-zero code, and the library's code with localized text for transport
 * errors. A non-null Activity gets a progress dialog from onStart until onFinish.
 */
package com.gs.android.base.net.model;

import android.app.Activity;

import com.gs.android.base.SDKLoader;
import com.gs.android.base.utils.DialogUtils;
import com.gs.android.base.utils.ResourceUtil;
import com.http.lib.callback.StringCallback;
import com.http.lib.exception.HttpException;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public abstract class ListHttpCallback<T> extends StringCallback {

    /**
     * Needed because T is erased at runtime; Gson uses it to build each element.
     */
    private Class<T> entityClass;

    /**
     * May be null, and then no progress dialog is shown or closed.
     */
    private Activity context;

    public ListHttpCallback(Class<T> type, Activity context){
        this.entityClass = type;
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
            onRequestFailed(-1, message);
            return;
        }
        int code = jsonResponse.getCode();
        String message = jsonResponse.getMessage();
        if (code == 0){
            // Stays null when the data field is missing, so onRequestSuccess must accept null; an
            // empty array instead yields an empty list, and [{...},{...}] yields two elements.
            List<T> dataList = null;
            if(jsonResponse.getData() != null){
                try {
                    dataList = new ArrayList<>();
                    // getAsJsonArray throws when data is an object or primitive, which lands in
                    // the catch as a -1 parse error; one bad element also fails the whole call,
                    // and no partial list is delivered.
                    JsonArray elementArray = jsonResponse.getData().getAsJsonArray();
                    Gson json = new Gson();
                    for (JsonElement jsonElement : elementArray) {
                        T data = json.fromJson(jsonElement, entityClass);
                        dataList.add(data);
                    }
                }catch (Throwable e) {
                    String message_result = SDKLoader.applicationContext.getString(ResourceUtil.getStringId(SDKLoader.applicationContext, "gs_string_json_parse_error"));
                    onRequestFailed(-1, message_result);
                    return;
                }
            }
            onRequestSuccess(dataList);
        }else {
            onRequestFailed(code, message);
        }
    }

    @Override
    public void onError(Request request, HttpException e) {
        super.onError(request, e);
        // Same code-to-text table as BasicHttpCallback: 0, 2, 3, 4 and 5 get specific texts, and
        // any other code gets the network error text.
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
        onRequestFailed(e.getErrorCode(), message);
    }


    @Override
    public void onFinish() {
        super.onFinish();
        if(context != null){
            DialogUtils.getInstance().closeProgressDialog();
        }
    }

    public abstract void onRequestSuccess(List<T> data);

    public abstract void onRequestFailed(int code, String message);
}

/*
 * Performs a one-time client activation call. A marker file in app-private storage records
 * success, and while that file holds any text, later calls return without network traffic. On
 * success the marker is written and an activation event is logged through CollectionApi.
 */
package com.gs.android.base.task;

import android.content.Context;
import android.text.TextUtils;

import com.gs.android.base.model.CollectionApi;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.AsyncHttpCallback;
import com.gs.android.base.utils.FileUtils;
import com.gs.android.base.utils.LogUtils;

import java.util.Map;

//activate
public class ActivateTask {

    private String TAG;

    public ActivateTask() {
        TAG = getClass().getSimpleName();
    }

    public void activate(final Context context) {
        final String res = FileUtils.readFileData(context, "collectApi_activate");
        // readFileData returns an empty string when the marker file is missing, so only a stored
        // marker skips the request.
        if (!TextUtils.isEmpty(res)) {
            LogUtils.d(TAG, "activated,skip");
            return;
        }
        NetworkUtil.execute(Host.baseHost, "/gapi/client/activate", null, new AsyncHttpCallback() {
            @Override
            public void onRequestSuccess(Map<String, Object> response) {
                FileUtils.writeFileData(context, "collectApi_activate", "activate");
                CollectionApi.simpleLogWithAction("activate", true, 0, "");
            }

            // A failure writes no marker, so the next call to activate retries the request.
            @Override
            public void onRequestFailed(int statusCode, String message) {

            }
        });
    }
}

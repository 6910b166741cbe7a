package com.gs.android.dc.api;

import com.gs.android.dc.utils.ExceptionLogger;

import org.json.JSONObject;

/**
 * Logs the answer of each heartbeat; a heartbeat that fails is not sent again, the next tick
 * sends a new one.
 */
class HeartbeatCallback implements ResponseCallback {

    @Override
    public void onSuccess(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // A missing code counts as -1, so an answer without one is treated as refused.
            if (json.optInt("code", -1) != 0) {
                ExceptionLogger.logError("heartbeat refused: " + result);
                return;
            }
        } catch (Exception e) {
            // A body that is not JSON is logged and not counted as a heartbeat.
            ExceptionLogger.logException(e);
            return;
        }
        ExceptionLogger.log("heartbeat: " + result);
    }

    @Override
    public void onFailure(Throwable t) {
        ExceptionLogger.logException(t);
    }
}

package com.gs.android.dc.api;

/**
 * Receives the body of a successful answer, or the error that ended the call.
 */
public interface HttpListener {
    void onSuccess(String result);

    void onFailure(Throwable t);
}

package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookCallback: how a login or a share ended.
 */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}

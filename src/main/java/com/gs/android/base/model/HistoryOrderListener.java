/*
 * Gets the orders and next-page token, or a code and message.
 */
package com.gs.android.base.model;

/**
 * Result of PayHistoryTask.
 */
public interface HistoryOrderListener {

    void onSuccess(String orders, String next_page_token);

    void onFailed(int code, String msg);
}

package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' ApiException: a failed call, whose message is "statusCode: text"
 * (12501 for a sign-in the user cancelled).
 */
public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String statusMessage) {
        super(statusCode + ": " + (statusMessage == null ? "" : statusMessage));
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}

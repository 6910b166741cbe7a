package com.google.android.gms.common;

/**
 * Stand-in for Play services' ConnectionResult: the status codes of Google Play services (constant,
 * so that callers can switch on them).
 */
public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int NETWORK_ERROR = 7;
    public static final int SERVICE_INVALID = 9;
    public static final int DEVELOPER_ERROR = 10;

    private ConnectionResult() {
    }
}

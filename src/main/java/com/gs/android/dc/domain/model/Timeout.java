package com.gs.android.dc.domain.model;

import java.util.concurrent.TimeUnit;

/**
 * Connect and read timeouts of the clients the module builds, in {@link #UNIT}.
 */
public class Timeout {
    /**
     * Both timeouts are counted in this unit, so Timeout(10, 30) means a 10 s connect and a 30 s
     * read.
     */
    public static final TimeUnit UNIT = TimeUnit.SECONDS;

    private final long connectTimeout;
    private final long readTimeout;

    public Timeout(long connectTimeout, long readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public long getReadTimeout() {
        return readTimeout;
    }
}

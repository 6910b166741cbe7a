package com.gs.android.dc.api;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

/**
 * Every request builds its own client; they all share one connection pool, so the clients of
 * the heartbeats reuse the connections instead of each keeping its own.
 */
class HttpClientFactory {
    private static final ConnectionPool CONNECTION_POOL = new ConnectionPool();

    static OkHttpClient.Builder configure(OkHttpClient.Builder builder) {
        // Every builder must pass through here to share the pool; one built without it opens its
        // own connections.
        return builder.connectionPool(CONNECTION_POOL);
    }
}

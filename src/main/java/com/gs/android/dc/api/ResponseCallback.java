package com.gs.android.dc.api;

/**
 * A listener of the module's requests (config, heartbeat, CDN).
 */
public interface ResponseCallback extends HttpListener {
}

package com.gs.android.dc.api;

import android.text.TextUtils;

import com.gs.android.dc.domain.model.SchemaHostList;
import com.gs.android.dc.domain.model.Timeout;

import org.json.JSONObject;

/**
 * The upload hosts and the timeouts that every request of the module uses.
 */
public class ApiClient {
    /**
     * volatile so the double-checked lazy init never hands out a partly built client.
     */
    private static volatile ApiClient instance = null;
    /**
     * Connect and read timeouts, both 10 in Timeout.UNIT, shared by every request of the module.
     */
    private final Timeout timeout = new Timeout(10, 10);
    private SchemaHostList hostConfig;

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        if (null == instance) {
            synchronized (ApiClient.class) {
                if (null == instance) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * Built on first use, from the hosts that DataHost.init read from the resources.
     */
    public synchronized SchemaHostList getHostConfig() {
        // synchronized, so threads racing on first use all get the same list.
        if (null == hostConfig) {
            hostConfig = new SchemaHostList();
        }
        return hostConfig;
    }

    public Timeout getTimeout() {
        return timeout;
    }

    /**
     * Puts the hosts that a config names (comma-separated "scheme://host" lists) at the head of
     * the lists and selects the https list when https_toggle is 1. Keys that are absent or empty
     * leave the lists as they are.
     */
    public void updateConfig(JSONObject json) {
        SchemaHostList hosts = getHostConfig();
        // optString gives "" for an absent key, so absent and empty values are both skipped.
        String httpHost = json.optString("http_host");
        if (!TextUtils.isEmpty(httpHost)) {
            hosts.setHttpList(httpHost);
        }
        String httpsHost = json.optString("https_host");
        if (!TextUtils.isEmpty(httpsHost)) {
            hosts.setHttpsList(httpsHost);
        }
        if (json.has("https_toggle")) {
            // An https_toggle that is present but not numeric gives 0.
            hosts.setHttpsToggle(json.optInt("https_toggle"));
        }
    }
}

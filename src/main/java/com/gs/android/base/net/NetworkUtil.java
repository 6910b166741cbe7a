package com.gs.android.base.net;

import com.http.lib.HttpClientUtils;
import com.http.lib.callback.StringCallback;
import com.http.lib.request.Request;

import java.util.List;
import java.util.Map;

/**
 * Sends the SDK's requests to its server through com.http.lib: a form POST to host + path, which
 * moves on to the next host of the list when one fails. CommonParamsInterceptor adds the common
 * params and the sign to every request.
 */
public class NetworkUtil {

    /**
     * Path of the collection log, on Host.collectionHost.
     */
    public static final String LOG_PATH = "/collectApi";

    /**
     * The params are plain values, encoded by the library.
     */
    public static void execute(List<String> hosts, String path, Map<String, String> params, StringCallback callback) {
        // Defaults to false, so the library encodes each value.
        execute(hosts, path, params, false, callback);
    }

    /**
     * alreadyEncoded true sends the values as they are, for params that the caller has already
     * form-encoded.
     */
    public static void execute(List<String> hosts, String path, Map<String, String> params, boolean alreadyEncoded, StringCallback callback) {
        // setAlreadyEncoded(true) with plain values sends & or = unescaped, splitting one value
        // into several params. false with encoded values encodes them twice, so %20 becomes %2520.
        // The whole host list goes in, and each host is tried with the same path.
        Request request = HttpClientUtils.doPost(hosts).setRequestPath(path).setAlreadyEncoded(alreadyEncoded);
        // Null params still sends the request, carrying only what the interceptor adds.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                request.setParams(entry.getKey(), entry.getValue());
            }
        }
        request.execute(callback);
    }

    /**
     * Posts one collection log record to the collection host.
     */
    public static void executeForLog(Map<String, String> params, StringCallback callback) {
        execute(Host.collectionHost, LOG_PATH, params, callback);
    }
}

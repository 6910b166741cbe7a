/*
 * GET variant of Request. The constructors only forward hosts and switch limits, and the okhttp
 * request is built with the parameter map in the query string and no body.
 */
package com.http.lib.request;

import com.http.lib.model.HttpMethod;
import com.http.lib.utils.HttpUtils;

import java.util.List;

import okhttp3.RequestBody;

/**
 * GET Request
 */

public class GetRequest extends Request {

    public GetRequest(List<String> hosts) {
        super(hosts);
    }

    public GetRequest(int maxSwitchTimes, List<String> hosts) {
        super(maxSwitchTimes, hosts);
    }


    public GetRequest(String url) {
        super(url);
    }

    public GetRequest(String... hosts) {
        super(hosts);
    }

    public GetRequest(int maxSwitchTimes, String... hosts) {
        super(maxSwitchTimes, hosts);
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    protected RequestBody generateRequestBody() {
        // execute passes this null into generateRequest, which ignores its argument.
        return null;
    }

    @Override
    protected okhttp3.Request generateRequest(RequestBody body) {
        // Rebuilt on each attempt, so after a line switch mHost is the new line and any common
        // parameters added by Request.sign are included.
        String requestUrl = HttpUtils.appendUrlParams(mHost + mPath, this.mParams);
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        builder = HttpUtils.appendHeaders(builder, mHeaders);
        return builder.get()
                .url(requestUrl)
                .tag(mTag)
                .build();
    }

}

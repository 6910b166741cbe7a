/*
 * POST variant of Request. The constructors forward hosts and switch limits, the body comes from a
 * raw RequestBody or from the parameter map, and the URL is host plus path with no query string.
 */
package com.http.lib.request;

import com.http.lib.model.HttpMethod;
import com.http.lib.utils.HttpUtils;

import java.util.List;

import okhttp3.RequestBody;

/**
 * POST请求
 */
public class PostRequest extends Request {

    public PostRequest(List<String> hosts) {
        super(hosts);
    }

    public PostRequest(int maxSwitchTimes, List<String> hosts) {
        super(maxSwitchTimes, hosts);
    }


    public PostRequest(String url) {
        super(url);
    }

    public PostRequest(String... hosts) {
        super(hosts);
    }

    public PostRequest(int maxSwitchTimes, String... hosts) {
        super(maxSwitchTimes, hosts);
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    protected RequestBody generateRequestBody() {
        // A raw body from setRequestBody takes precedence, and in that case mParams, including any
        // common parameters, are not sent. Otherwise alreadyEncoded is passed to
        // HttpUtils.generateRequestBody.
        return requestBody != null ? requestBody : HttpUtils.generateRequestBody(this.mParams, this.alreadyEncoded);
    }

    @Override
    protected okhttp3.Request generateRequest(RequestBody body) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        builder = HttpUtils.appendHeaders(builder, mHeaders);
        return builder.post(body)
                .url(mHost + mPath)
                .tag(mTag)
                .build();
    }

}

package com.http.lib.convert;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 把响应体转换为字符串
 */
public class StringConvert {

    /**
     * Reads the whole body; null when the response has no body.
     */
    public String convertResponse(Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        // string() reads the whole body into memory and closes it, so the body cannot be read a
        // second time.
        return body.string();
    }
}

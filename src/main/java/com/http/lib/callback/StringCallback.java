/*
 * Reads the response body as a String through StringConvert and closes the response before
 * returning the text.
 */
package com.http.lib.callback;

import com.http.lib.convert.StringConvert;

import okhttp3.Response;

/**
 * 字符串回调
 */
public class StringCallback extends AbsCallback<String> {

    @Override
    public String convertResponse(Response response) throws Throwable {
        String responseString = new StringConvert().convertResponse(response);
        response.close();
        return responseString;
    }
}

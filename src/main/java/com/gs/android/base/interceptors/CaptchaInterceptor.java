/*
 * Intercepts OkHttp responses and, when the JSON body carries code "-105", blocks the request
 * thread until a "captcha" callback registered with CallbackManager delivers solved captcha data.
 * The callback adds the captcha fields to the original request, as query parameters for GET or
 * form fields for POST, and sends it again through the same chain. The retried response replaces
 * the first in a one-element array shared with the waiting thread. A CountDownLatch makes
 * intercept return only after the callback has run.
 */
package com.gs.android.base.interceptors;

import android.os.Bundle;
import android.text.TextUtils;

import com.base.commonlib.callback.CallbackManager;
import com.gs.android.base.model.CaptchaH5Model;
import com.gs.android.base.model.CodeModel;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class CaptchaInterceptor implements Interceptor {

    private static final String CHALLENGE = "challenge";
    private static final String VALIDATE = "validate";
    private static final String SECCODE = "seccode";
    private static final String CTOKEN = "ctoken";
    private static final String IMG_CODE = "img_code";

    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";

    @Override
    public Response intercept(final Chain chain) throws IOException {
        final Request request = chain.request();
        // A one-element array lets the anonymous callback replace the response that intercept
        // later returns.
        final Response[] response = {chain.proceed(request)};
        // peekBody copies up to 1 MiB without consuming the body, so the original response stays
        // readable by the caller.
        ResponseBody responseBody = response[0].peekBody(1024 * 1024);
        final String responseStr = responseBody.string();
        if (isNeedCaptcha(responseStr)) {
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            CallbackManager.getInstance().registerCallback("captcha", new CallbackManager.DataCallback() {

                @Override
                public void callback(Bundle data) {
                    try {
                        CaptchaH5Model captchaH5Model = data.getParcelable("captcha");
                        // If the model or its status is null, nothing is retried and the first
                        // response is returned.
                        if (captchaH5Model != null && captchaH5Model.status != null) {
                            Request newRequest = buildNewRequest(chain, captchaH5Model);
                            Response newResponse = chain.proceed(newRequest);
                            // The first response is closed before being replaced, so its body and
                            // connection are released.
                            response[0].close();
                            response[0] = newResponse;
                        }
                    } catch (Throwable t) {
                    }
                    // Always release the waiting request thread
                    countDownLatch.countDown();
                }
            });
            try {
                // The network thread waits here until some other code delivers the "captcha"
                // callback.
                countDownLatch.await();
            } catch (Throwable e) {
            }
            return response[0];
        } else {
            return response[0];
        }
    }

    private boolean isNeedCaptcha(String response) {
        CodeModel codeModel;
        try {
            // A body that is not JSON throws a JsonParseException subtype and counts as no
            // captcha; an empty body gives null.
            codeModel = new Gson().fromJson(response, CodeModel.class);
        } catch (JsonParseException e) {
            return false;
        }
        return codeModel != null && TextUtils.equals("-105", codeModel.code);
    }

    private Request buildNewRequest(Chain chain, CaptchaH5Model captchaH5Model) {
        Request request = chain.request();
        Request.Builder requestBuilder = request.newBuilder();
        HttpUrl.Builder urlBuilder = request.url().newBuilder();
        // Parallel arrays in which index i of names pairs with index i of values. Null values are
        // skipped, so if captcha_code is null, img_code is omitted.
        String[] names = {CHALLENGE, VALIDATE, SECCODE, CTOKEN, IMG_CODE};
        String[] values = {captchaH5Model.challenge, captchaH5Model.validate, captchaH5Model.seccode, captchaH5Model.ctoken, captchaH5Model.captcha_code};
        if (METHOD_GET.equals(request.method())) {
            for (int i = 0; i < names.length; ++i) {
                if (values[i] != null) {
                    urlBuilder.addQueryParameter(names[i], values[i]);
                }
            }
            HttpUrl newHttpUrl = urlBuilder.build();
            requestBuilder.url(newHttpUrl);
        } else if (METHOD_POST.equals(request.method())) {
            FormBody.Builder formBodyBuilder = new FormBody.Builder();
            // Existing fields are copied already encoded so they are not encoded twice. A body
            // that is not a form is replaced by one holding only the captcha fields.
            if (request.body() instanceof FormBody) {
                FormBody oldFormBody = (FormBody) request.body();
                for (int i = 0; i < oldFormBody.size(); ++i) {
                    formBodyBuilder.addEncoded(oldFormBody.encodedName(i), oldFormBody.encodedValue(i));
                }
            }
            for (int i = 0; i < names.length; ++i) {
                if (values[i] != null) {
                    formBodyBuilder.add(names[i], values[i]);
                }
            }
            FormBody formBody = formBodyBuilder.build();
            requestBuilder.post(formBody);
        }
        // Methods other than GET and POST come back unchanged.
        return requestBuilder.build();
    }

}

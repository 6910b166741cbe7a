/*
 * Checks that a login POST answered with code -105 is held until a captcha result is delivered
 * through CallbackManager and is then sent again with that result added to its form. A second
 * interceptor plays the server, recording each form it receives and answering by whether a
 * "validate" field is present. The call runs on its own thread because it blocks while waiting for
 * the captcha. The test thread keeps firing the captcha callback until the interceptor's own
 * callback is the one that receives it, then checks both forms that reached the server.
 */
package com.gs.android.base.interceptors;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.base.commonlib.callback.CallbackManager;
import com.gs.android.base.model.CaptchaH5Model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** A request that the server answers with -105 is sent again once the captcha is solved, with its result. */
@RunWith(RobolectricTestRunner.class)
public class CaptchaInterceptorTest {

    @Test
    public void theSolvedCaptchaIsSentWithTheRetriedForm() throws Exception {
        // The call thread appends to this list while the test thread reads it afterwards, so a
        // thread-safe list is used.
        final List<FormBody> sent = new CopyOnWriteArrayList<>();
        // The server: -105 until the form carries a captcha result.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new CaptchaInterceptor())
                .addInterceptor(chain -> {
                    FormBody form = (FormBody) chain.request().body();
                    sent.add(form);
                    boolean solved = false;
                    for (int i = 0; i < form.size(); ++i) {
                        // Any field named "validate" marks the form as solved, so the first form
                        // with only "account" gets -105 and the retry gets code 0.
                        solved |= form.name(i).equals("validate");
                    }
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                            .body(ResponseBody.create(MediaType.get("application/json"), solved ? "{\"code\":\"0\"}" : "{\"code\":\"-105\"}")).build();
                })
                .build();
        // A one-element array lets the lambda below change the flag, since captured locals must be
        // effectively final.
        final boolean[] replaced = {false};
        CallbackManager.getInstance().registerCallback("captcha", data -> replaced[0] = true);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        // execute() blocks until the retried request returns, so it must not run on the test
        // thread, which has to deliver the captcha result.
        Future<String> answer = executor.submit(() -> client.newCall(new Request.Builder().url("http://localhost/gapi/client/login")
                .post(new FormBody.Builder().add("account", "a@b.c").build()).build()).execute().body().string());

        // As the captcha page does when the user has solved it.
        CaptchaH5Model result = new CaptchaH5Model();
        result.status = "1";
        result.challenge = "ch1";
        result.validate = "v1";
        result.seccode = "s1";
        Bundle bundle = new Bundle();
        bundle.putParcelable("captcha", result);
        // While the call lands on the callback registered above, the flag comes back true and the
        // loop waits 20 ms and tries again; it ends once another callback has taken the result.
        do {
            replaced[0] = false;
            Thread.sleep(20);
            CallbackManager.getInstance().getCallback().callback("captcha", bundle);
        } while (replaced[0]);

        // get() waits for the call thread, so this only passes once the retry carrying the captcha
        // fields has been answered with code 0.
        assertEquals("{\"code\":\"0\"}", answer.get());
        executor.shutdown();
        // Exactly two sends are expected: the original form and one retry, with no further
        // attempts.
        assertEquals(2, sent.size());
        FormBody retried = sent.get(1);
        // Four fields: the original "account" first, then challenge, validate and seccode in that
        // order, e.g. "ch1 v1 s1".
        assertEquals(4, retried.size());
        assertEquals("a@b.c", retried.value(0));
        assertEquals("ch1 v1 s1", retried.value(1) + " " + retried.value(2) + " " + retried.value(3));
    }
}

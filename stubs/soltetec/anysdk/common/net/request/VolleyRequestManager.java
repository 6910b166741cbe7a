package soltetec.anysdk.common.net.request;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the host framework's request manager: posts a form to the host platform's server
 * with okhttp and answers on the main thread. The server answers {"code":0,"message":"","data":{..}};
 * code 0 hands on the data's JSON text, any other code (or an HTTP or transport failure) is a failure.
 */
public class VolleyRequestManager {
    /** The failure code when no answer came back or the answer was not JSON. */
    public static final int CODE_NETWORK = -1;

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void post(String url, Map<String, String> params, final BaseRequestCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                form.add(param.getKey(), param.getValue());
            }
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, CODE_NETWORK, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() == null ? "" : response.body().string();
                if (!response.isSuccessful()) {
                    fail(callback, response.code(), body);
                    return;
                }
                try {
                    JSONObject answer = new JSONObject(body);
                    int code = answer.optInt("code", CODE_NETWORK);
                    if (code != 0) {
                        fail(callback, code, answer.optString("message"));
                        return;
                    }
                    JSONObject data = answer.optJSONObject("data");
                    final String text = data == null ? "{}" : data.toString();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccessData(text);
                        }
                    });
                } catch (JSONException e) {
                    fail(callback, CODE_NETWORK, e.getMessage());
                }
            }
        });
    }

    private void fail(final BaseRequestCallback callback, final int code, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailureData(code, message);
            }
        });
    }
}

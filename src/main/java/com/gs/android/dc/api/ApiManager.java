/*
 * Builds and sends the SDK's HTTP requests and applies the business config. fetchCdnUrl starts a
 * CdnCallback task and a GET to the CDN URL; requestConfig and sendHeartbeat POST a model's fields
 * to the best host that ApiClient reports. Config answers pass through BusinessConfigCallback,
 * which applies them with saveConfigAndNotify or falls back to loadCachedConfig, which reads the
 * copy kept in preferences. Each request gets a new OkHttpClient with ApiClient's current timeouts
 * and connection retry turned off.
 */
package com.gs.android.dc.api;

import android.content.Context;

import com.gs.android.dc.domain.model.DataHost;
import com.gs.android.dc.domain.model.DataUpModel;
import com.gs.android.dc.domain.model.HttpMethod;
import com.gs.android.dc.domain.model.RuntimeThread;
import com.gs.android.dc.domain.model.Timeout;
import com.gs.android.dc.net.HttpCallTask;
import com.gs.android.dc.net.HttpTaskBuilder;
import com.gs.android.dc.net.RequestBuilder;
import com.gs.android.dc.net.SchemaHostInterceptor;
import com.gs.android.dc.net.TaskExecutor;
import com.gs.android.dc.utils.PreferenceStore;
import com.gs.android.dc.utils.ReflectHelper;

import java.util.Map;

import lombok.SneakyThrows;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

public class ApiManager {
    private static volatile ApiManager instance = null;
    private HttpClientFactory httpHelper;
    /**
     * One callback instance shared by every heartbeat request.
     */
    private HeartbeatCallback heartbeatCallback = new HeartbeatCallback();

    private ApiManager() {
        httpHelper = new HttpClientFactory();
    }

    public static ApiManager getInstance() {
        if (null == instance) {
            synchronized (ApiManager.class) {
                if (null == instance) {
                    instance = new ApiManager();
                }
            }
        }
        return instance;
    }

    static void loadCachedConfig(ApiManager apiManager, Context context,
                                 ResponseCallback callback) {
        try {
            // With nothing cached, the default "" makes new JSONObject throw, so the callback gets
            // onFailure instead of onSuccess.
            String jsonString = (String) PreferenceStore.get(context, "BUSINESS_CONFIG", "");
            JSONObject jsonConfig = new JSONObject(jsonString);
            apiManager.saveConfigAndNotify(jsonConfig, callback);
        } catch (Throwable throwable) {
            callback.onFailure(throwable);
        }
    }

    void saveConfigAndNotify(JSONObject json, ResponseCallback callback) {
        // Locks on this manager so concurrent config updates and their notifications do not
        // interleave.
        synchronized (ApiManager.this) {
            ApiClient.getInstance().updateConfig(json);
            try {
                callback.onSuccess(json.toString());
            } catch (Throwable throwable) {
                // A throw from onSuccess is passed to the same callback's onFailure, so one
                // response can reach both methods.
                callback.onFailure(throwable);
            }
        }
    }

    /**
     * 向CDN更新URL获取上传本地信息数据的地址
     */
    public void fetchCdnUrl(Context context) {
        // The CdnCallback task runs on TaskExecutor independently of the GET below; the two are
        // not ordered.
        TaskExecutor.getInstance().execute(new CdnCallback(this, context));

        ResponseCallback callback = new ChannelVerifyCallback(this, context);
        HttpCallTask task = new HttpTaskBuilder().setAsync(true).setCallback(RuntimeThread.EXECUTOR, callback).build();
        // Null until DataHost.init has run.
        String cdnUrl = DataHost.data_cdn_url;
        Request request = new RequestBuilder().url(cdnUrl).method(HttpMethod.GET).build();
        Timeout timeout = ApiClient.getInstance().getTimeout();
        // Unlike the config and heartbeat calls, this client adds no SchemaHostInterceptor, and
        // its callback runs on RuntimeThread.EXECUTOR rather than MAIN.
        task.execute(HttpClientFactory.configure(new OkHttpClient.Builder()
                .connectTimeout(timeout.getConnectTimeout(), Timeout.UNIT)
                .readTimeout(timeout.getReadTimeout(), Timeout.UNIT)
                .retryOnConnectionFailure(false)).build(), request);
    }

    /**
     * config请求
     */
    public void requestConfig(Context context, DataUpModel config,
                              ResponseCallback callback) {
        // Works on a copy, so setting action_name to "config" leaves the caller's model, whose
        // default is "heartbeat", unchanged.
        DataUpModel config2 = new DataUpModel();
        ReflectHelper.getInstance().copyProperties(config2, config);
        config2.setAction_name("config");
        Map params = ReflectHelper.getInstance().toRequestParams(config2);
        BusinessConfigCallback configCallback = new BusinessConfigCallback(this, callback, context);
        String url = ApiClient.getInstance().getHostConfig().bestSchemaHost() + "/app/time/conf";
        HttpCallTask task = new HttpTaskBuilder().setAsync(true).setCallback(RuntimeThread.MAIN, configCallback).build();
        Request request = new RequestBuilder().url(url).method(HttpMethod.POST).params(params).build();
        Timeout timeout = ApiClient.getInstance().getTimeout();
        task.execute(HttpClientFactory.configure(new OkHttpClient.Builder()
                .connectTimeout(timeout.getConnectTimeout(), Timeout.UNIT)
                .readTimeout(timeout.getReadTimeout(), Timeout.UNIT)
                .retryOnConnectionFailure(false)
                .addInterceptor(new SchemaHostInterceptor())).build(), request);
    }

    /**
     * Sends the model as given, with whatever action_name the caller set ("heartbeat" by default).
     */
    public void sendHeartbeat(DataUpModel upModel) {
        Map params = ReflectHelper.getInstance().toRequestParams(upModel);
        HeartbeatCallback callback = heartbeatCallback;
        String url = ApiClient.getInstance().getHostConfig().bestSchemaHost() + "/app/global/time/heartbeat";
        HttpCallTask task = new HttpTaskBuilder().setAsync(true).setCallback(RuntimeThread.MAIN, callback).build();
        Request request = new RequestBuilder().url(url).method(HttpMethod.POST).params(params).build();
        Timeout timeout = ApiClient.getInstance().getTimeout();
        task.execute(HttpClientFactory.configure(new OkHttpClient.Builder()
                .connectTimeout(timeout.getConnectTimeout(), Timeout.UNIT)
                .readTimeout(timeout.getReadTimeout(), Timeout.UNIT)
                .retryOnConnectionFailure(false)
                .addInterceptor(new SchemaHostInterceptor())).build(), request);
    }

    /**
     * 校验渠道信息
     */
    @SneakyThrows
    public int verifyChannel(OkHttpClient client, String verifyUrl) {
        String url = verifyUrl + "/app/verify.channel";
        // Blocking call that returns only the HTTP status code, for example 200; @SneakyThrows
        // lets an IOException escape undeclared, and on Android it must run off the main thread.
        return client.newCall(new RequestBuilder().url(url).method(HttpMethod.GET).build()).execute().code();
    }
}

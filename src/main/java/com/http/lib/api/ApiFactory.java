package com.http.lib.api;

import okhttp3.OkHttpClient;

/**
 * 全局网络请求配置的入口, 由 HttpClientUtils.config() 返回
 */
public class ApiFactory {

    /**
     * volatile makes a second thread see a fully built instance after the unlocked null check.
     */
    private static volatile ApiFactory mInstance;

    /**
     * The client that HttpConfig.Builder.build() has already stored under HttpConfig.DEFAULT_TAG;
     * requests take their client from HttpConfig, so this is only the configured one kept at hand.
     */
    private OkHttpClient mHttpClient;

    public static ApiFactory getInstance() {
        if (mInstance == null) {
            synchronized (ApiFactory.class) {
                if (mInstance == null) {
                    mInstance = new ApiFactory();
                }
            }
        }
        return mInstance;
    }

    private ApiFactory() {
    }

    /**
     * Returns this so calls can be chained after config().
     */
    public ApiFactory setHttpClient(OkHttpClient httpClient) {
        this.mHttpClient = httpClient;
        return this;
    }
}

/*
 * Holds the library's OkHttpClient instances in static maps keyed by tag, with an empty or null
 * tag always mapped to DEFAULT_TAG. Builder collects settings, and its build starts a fresh
 * OkHttpClient.Builder for the tag, then applies DNS, event listener, retry, custom interceptors,
 * debug logging, cache, timeouts, hostname verifier, SSL, headers and cookies in that order, and
 * stores the result. getHttpClient returns the stored client for a tag, or lazily builds a plain
 * one when none is stored, so a client fetched before Builder.build runs does not carry those
 * settings. isDebugModel and probePath are global static values written by the Builder.
 */
package com.http.lib.config;

import android.content.Context;
import android.text.TextUtils;

import com.http.lib.constant.HttpConstants;
import com.http.lib.cookie.CookieJarImpl;
import com.http.lib.cookie.store.CookieStore;
import com.http.lib.interceptor.HeaderInterceptor;
import com.http.lib.interfaces.HeadersBuilder;
import com.http.lib.ssl.SSLUtils;
import com.http.lib.utils.HttpLogger;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;

import okhttp3.Cache;
import okhttp3.Dns;
import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * http配置
 */
public class HttpConfig {
    /**
     * Lazily created singleton; it has no instance state, so all clients and builders live in the
     * shared static maps.
     */
    private static HttpConfig mInstance;
    /**
     * OKHttp构建者
     */
    private static Map<String, OkHttpClient.Builder> mHttpClientBuilders = new HashMap<>(4);
    /**
     * OKHttp客戶端
     */
    private static Map<String, OkHttpClient> mHttpClients = new HashMap<>(4);
    /**
     * 是否是调试中
     */
    public static boolean isDebugModel = false;

    /**
     * probe path
     */
    public static String probePath = "";
    /**
     * 默认标识
     */
    public static final String DEFAULT_TAG = "default_tag";


    public static HttpConfig getInstance() {
        if (mInstance == null) {
            synchronized (HttpConfig.class) {
                if (mInstance == null) {
                    mInstance = new HttpConfig();
                }
            }
        }
        return mInstance;
    }

    private HttpConfig() {
    }

    /**
     * 设置http构建者
     *
     * @param tag 标签
     */
    public void setHttpClientBuilder(String tag) {
        // Always replaces any builder stored for the tag with a new empty one, discarding settings
        // made on the previous one.
        if (TextUtils.isEmpty(tag)) {
            mHttpClientBuilders.put(DEFAULT_TAG, new OkHttpClient.Builder());
        } else {
            mHttpClientBuilders.put(tag, new OkHttpClient.Builder());
        }
    }

    /**
     * 根据标签获取OkHttpClient
     */
    public OkHttpClient getHttpClient(String tag) {
        if (TextUtils.isEmpty(tag)) {
            tag = DEFAULT_TAG;
        }
        OkHttpClient httpClient = mHttpClients.get(tag);//查找不到也是null
        if (httpClient == null) {
            // A builder registered through setHttpClientBuilder is reused; otherwise a new empty
            // builder gives a client with OkHttp's defaults.
            if (mHttpClientBuilders.get(tag) == null) {
                getInstance().setHttpClientBuilder(tag);
            }
            httpClient = mHttpClientBuilders.get(tag).build();
            // Cached so later calls for the same tag return the same client instance.
            mHttpClients.put(tag, httpClient);
        }
        return httpClient;
    }

    /**
     * 获取默认的OkHttpClient
     */
    public OkHttpClient getHttpClient() {
        return getHttpClient(DEFAULT_TAG);
    }

    /**
     * http配置者
     */
    public static class Builder {
        private Context context;
        private boolean isDebug;
        private boolean isCache;
        private boolean isRetry;
        private long readTimeout;
        private long headRequestTimeout;//头部请求的超时时间
        private long writeTimeout;
        private long connectTimeout;
        private String cachePath;
        private String password;
        private long cacheMaxSize;
        private InputStream bksFile;
        private HeadersBuilder headersBuilder;
        private InputStream[] certificates;
        private CookieStore cookieStore;
        /**
         * Builder for the tag currently being built; set at the start of build and written by
         * every private step after it.
         */
        private OkHttpClient.Builder mHttpClientBuilder;
        private HostnameVerifier hostnameVerifier;
        private Interceptor[] interceptors;
        private EventListener.Factory factory;
        private Dns dns;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setProbePath(String probePath) {
            // Writes the static field directly, so it takes effect at once, not at build time.
            HttpConfig.probePath = probePath;
            return this;
        }

        public Builder setDebug(boolean debug) {
            isDebug = debug;
            // Also sets the global isDebugModel flag immediately.
            isDebugModel = debug;
            return this;
        }

        public Builder setCache(boolean cache) {
            isCache = cache;
            return this;
        }

        public Builder setRetry(boolean retry) {
            isRetry = retry;
            return this;
        }

        public Builder setDns(Dns dns) {
            this.dns = dns;
            return this;
        }

        public Builder setFactory(EventListener.Factory factory) {
            this.factory = factory;
            return this;
        }

        /**
         * 全局 拦截器设置
         */
        public Builder setInterceptors(Interceptor[] interceptors) {
            this.interceptors = interceptors;
            return this;
        }

        public Builder setCachePath(String cachePath) {
            this.cachePath = cachePath;
            return this;
        }

        public Builder setCacheMaxSize(long cacheMaxSize) {
            this.cacheMaxSize = cacheMaxSize;
            return this;
        }

        public Builder setCookieStore(CookieStore cookieStore) {
            this.cookieStore = cookieStore;
            return this;
        }

        public Builder setReadTimeout(long readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder setWriteTimeout(long writeTimeout) {
            this.writeTimeout = writeTimeout;
            return this;
        }

        public Builder setConnectTimeout(long connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setHeadRequestTimeout(long timeout) {
            this.headRequestTimeout = timeout;
            return this;
        }

        public Builder setBksFile(InputStream bksFile) {
            this.bksFile = bksFile;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setCertificates(InputStream[] certificates) {
            this.certificates = certificates;
            return this;
        }

        public Builder setHeadersBuilder(HeadersBuilder headersBuilder) {
            this.headersBuilder = headersBuilder;
            return this;
        }

        public Builder setHostnameVerifier(HostnameVerifier hostnameVerifier) {
            this.hostnameVerifier = hostnameVerifier;
            return this;
        }

        public OkHttpClient build() {
            return build(DEFAULT_TAG);
        }

        /**
         * Always starts from a new OkHttpClient.Builder and overwrites any client already cached
         * for the tag. An empty tag is stored and read back under DEFAULT_TAG.
         */
        public OkHttpClient build(String tag) {
            if (TextUtils.isEmpty(tag)) {
                tag = DEFAULT_TAG;
            }
            HttpConfig.getInstance().setHttpClientBuilder(tag);
            // The private steps below all write to this builder, so it must be fetched before
            // them.
            mHttpClientBuilder = mHttpClientBuilders.get(tag);
            setDns();
            setEventListener();
            setRetry();
            addInterceptors();
            setDebugConfig();
            setCacheConfig();
            setTimeout();
            setHostNameVerifier();
            setSSLConfig();
            setHeaderConfig();
            setCookieConfig();
            OkHttpClient okHttpClient = mHttpClientBuilder.build();
            mHttpClients.put(tag, okHttpClient);
            return okHttpClient;
        }

        private void setDns() {
            if (dns != null) {
                mHttpClientBuilder.dns(dns);
            }
        }

        private void setEventListener() {
            if (factory != null) {
                mHttpClientBuilder.eventListenerFactory(factory);
            }
        }

        private void setRetry() {
            mHttpClientBuilder.retryOnConnectionFailure(isRetry);
        }

        private void setDebugConfig() {
            if (isDebug) {
                // Logs full request and response bodies through HttpLogger; it is added after the
                // custom interceptors, so it sees requests as they leave them.
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLogger());
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                mHttpClientBuilder.addInterceptor(loggingInterceptor);
            }
        }

        private void addInterceptors() {
            // Null entries in the array are skipped rather than passed to OkHttp.
            if (interceptors != null && interceptors.length > 0) {
                for (Interceptor interceptor : interceptors) {
                    if (interceptor != null) {
                        mHttpClientBuilder.addInterceptor(interceptor);
                    }
                }
            }
        }

        private void setCacheConfig() {
            if (isCache) {
                final Cache cache;
                // getExternalCacheDir can return null, for example when external storage is
                // unavailable; then no cache is set at all, even if a custom cachePath was given.
                File cacheFile = context.getExternalCacheDir();
                if (cacheFile != null) {
                    // The shared default cache path is rewritten on every build that has caching
                    // on.
                    HttpConstants.DEFAULT_CACHE_PATH = cacheFile.getPath() + HttpConstants.CACHE_FILE_NAME;
                    // The custom path is used only when a non-empty path and a positive size are
                    // both given; e.g. cachePath set with cacheMaxSize 0 falls back to the default
                    // path with 30 * 1024 * 1024 = 31457280 bytes.
                    if (!TextUtils.isEmpty(cachePath) && cacheMaxSize > 0) {
                        cache = new Cache(new File(cachePath), cacheMaxSize);
                    } else {
                        cache = new Cache(new File(HttpConstants.DEFAULT_CACHE_PATH), 30 * 1024 * 1024);
                    }
                    mHttpClientBuilder.cache(cache);
                }
            }
        }

        private void setTimeout() {
            // A timeout left at 0 becomes 5 seconds; other values are taken as seconds, e.g.
            // setReadTimeout(10) gives a 10 s read timeout.
            mHttpClientBuilder.readTimeout(readTimeout == 0 ? 5 : readTimeout, TimeUnit.SECONDS);
            mHttpClientBuilder.writeTimeout(writeTimeout == 0 ? 5 : writeTimeout, TimeUnit.SECONDS);
            mHttpClientBuilder.connectTimeout(connectTimeout == 0 ? 5 : connectTimeout, TimeUnit.SECONDS);
            mHttpClientBuilder.retryOnConnectionFailure(true);
        }

        private void setHostNameVerifier() {
            // 未设置自定义校验器时使用 OkHttp 默认的主机名校验
            if (hostnameVerifier != null) {
                mHttpClientBuilder.hostnameVerifier(hostnameVerifier);
            }
        }

        private void setSSLConfig() {
            SSLUtils.SSLParams sslParams = null;
            // Three cases: with no certificates, SSLUtils' no-argument factory is used; with
            // certificates but without both a BKS stream and a non-empty password, the
            // certificates are used alone; otherwise the BKS key store, password and certificates
            // are all passed.
            if (certificates == null) {
                sslParams = SSLUtils.getSslSocketFactory();
            } else if (bksFile == null || TextUtils.isEmpty(password)) {
                sslParams = SSLUtils.getSslSocketFactory(certificates);
            } else {
                sslParams = SSLUtils.getSslSocketFactory(bksFile, password, certificates);
            }
            // OkHttp takes the trust manager together with the socket factory, so both come from
            // the same SSLParams.
            mHttpClientBuilder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);
        }

        private void setHeaderConfig() {
            if (headersBuilder != null) {
                // Adapts the HeadersBuilder to a HeaderInterceptor by forwarding buildHeaders to
                // it; this interceptor is added after the debug logging one.
                mHttpClientBuilder.addInterceptor(new HeaderInterceptor() {
                    @Override
                    public Map<String, String> buildHeaders() {
                        return headersBuilder.buildHeaders();
                    }
                });
            }
        }

        private void setCookieConfig() {
            if (cookieStore != null) {
                // Cookies are read and saved through the given CookieStore via CookieJarImpl;
                // without one, OkHttp keeps its default, which stores no cookies.
                mHttpClientBuilder.cookieJar(new CookieJarImpl(cookieStore));
            }
        }
    }
}

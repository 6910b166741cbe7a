/*
 * Base for a single HTTP call that can fail over across a list of host lines. Callers configure it
 * fluently, then execute(callback) checks the current host, adds common parameters for
 * StringCallback, asks the subclass for the body and okhttp request, and enqueues it on a copy of
 * the HttpConfig client with per-call timeouts. On network failure or a rejected status,
 * switchLine rotates mHosts, probes the new first line with ProbeRequest, and re-enters execute if
 * that line answers, until maxSwitchTimes switches are spent. Callback methods are posted to the
 * UI thread as onStart (first attempt only), then onSuccess or onError, usually switchLines, then
 * onFinish; onSuccessAsync runs on the OkHttp thread.
 */
package com.http.lib.request;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.http.lib.callback.BitmapCallback;
import com.http.lib.callback.Callback;
import com.http.lib.callback.StringCallback;
import com.http.lib.config.HttpConfig;
import com.http.lib.constant.HttpConstants;
import com.http.lib.exception.HttpException;
import com.http.lib.interfaces.HeadersBuilder;
import com.http.lib.model.HttpMethod;
import com.http.lib.model.SwitchState;
import com.http.lib.utils.HttpUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.RequestBody;
import okhttp3.Response;

@SuppressWarnings("WeakerAccess")
public abstract class Request implements Serializable {

    private static final long serialVersionUID = -7174118653689916252L;

    /**
     * Picks which client HttpConfig.getHttpClient(clientTag) returns. It is null until
     * setHttpClientTag is called.
     */
    private String clientTag;

    /**
     * Sent as the query string for GET or as the body for POST. sign() adds ORIGINAL_DOMAIN and
     * DOMAIN_SWITCH_COUNT here, and they stay in place for later attempts.
     */
    Map<String, Object> mParams = new HashMap<>();
    Map<String, String> mHeaders = new HashMap<>();

    /**
     * Lines in current try order, always held as a private copy. After any non-empty construction
     * mHost equals element 0, and sortUrls keeps that true as it rotates.
     */
    private List<String> mHosts = new ArrayList<>();
    /**
     * 每条线路最多可切換次數
     */
    private static final int MAX_SWITCH_TIMES = 3;

    /**
     * 用户自定义最多可切換線路次數
     */
    private transient int maxSwitchTimes = 0;

    /**
     * Number of switches made so far. It is compared with maxSwitchTimes, sent as
     * DOMAIN_SWITCH_COUNT, and used by getSwitchState. maxSwitchTimes stays 0, meaning no
     * switching, for the single-url constructor or when only one host is given.
     */
    private transient int currentTimes = 0;

    transient boolean isMultipart = false;
    /**
     * 请求的接口api
     */
    transient String mPath;

    /**
     * host的探活api
     */
    transient String mProbePath;

    transient Object mTag;

    /**
     * When set, PostRequest sends it in place of mParams; GetRequest never sends a body.
     */
    transient RequestBody requestBody;

    /**
     * 自定义的超时时间，单位是秒
     */
    private transient long customTimeout;
    /**
     * 用于保证当第一次onStart调用后便不可再调用，防止进行switchLine后调用onStart
     */
    private transient boolean canCallStart = true;
    /**
     * 本次请求是否需要加签
     */
    private boolean needSign = true;

    /**
     * 不需要加签的参数
     */
    private List<String> unSignParams = new ArrayList<>();

    transient boolean alreadyEncoded = true;

    /**
     * The line currently in use. It is null when a constructor receives a null or empty host list.
     */
    String mHost;

    protected Request(List<String> hosts) {
        if (hosts != null && !hosts.isEmpty()) {
            this.mHosts = copyHosts(hosts);
            // mHost has to be set before setMaxSwitchTimes runs, because that method dereferences
            // it.
            this.mHost = this.mHosts.get(0);
            // -1 allows one pass over the other lines; e.g. three hosts give maxSwitchTimes 2.
            setMaxSwitchTimes(-1);
        }
    }

    protected Request(int maxSwitchTimes, List<String> hosts) {
        if (hosts != null && !hosts.isEmpty()) {
            this.mHosts = copyHosts(hosts);
            this.mHost = this.mHosts.get(0);
            setMaxSwitchTimes(maxSwitchTimes);
        }
    }

    /**
     * A single line leaves maxSwitchTimes at 0, so the first failure goes straight to onError.
     */
    protected Request(String host) {
        this.mHosts.add(host);
        this.mHost = host;
    }

    protected Request(String... hosts) {
        if (hosts != null && hosts.length >= 1) {
            this.mHosts = copyHosts(Arrays.asList(hosts));
            this.mHost = hosts[0];
            setMaxSwitchTimes(-1);
        }
    }

    protected Request(int maxSwitchTimes, String... hosts) {
        if (hosts != null && hosts.length >= 1) {
            this.mHosts = copyHosts(Arrays.asList(hosts));
            this.mHost = hosts[0];
            setMaxSwitchTimes(maxSwitchTimes);
        }
    }

    /**
     * Copied so that rotating in sortUrls leaves the caller's list alone. The copy also accepts
     * add and remove, which an Arrays.asList view would reject.
     */
    private List<String> copyHosts(List<String> originHosts) {
        return new ArrayList<>(originHosts);
    }

    /**
     * 本次请求是否需要加签
     *
     * @param isNeedSign true则需要 false不需要
     */
    public void isNeedSign(boolean isNeedSign) {
        this.needSign = isNeedSign;
    }

    /**
     * 设置 RequestBody 是否已经编码，默认已经编码
     */
    public Request setAlreadyEncoded(boolean encoded) {
        this.alreadyEncoded = encoded;
        return this;
    }

    /**
     * 設置不需加簽的參數
     *
     * @param params 不需加簽的參數
     */
    public void setUnSignParams(String... params) {
        if (params != null && params.length > 0) {
            this.unSignParams = Arrays.asList(params);
        }
    }

    /**
     * 设置请求的接口api
     */
    public Request setRequestPath(String api) {
        this.mPath = api;
        return this;
    }

    /**
     * 设置探活的api
     */
    public Request setProbePath(String probePath) {
        this.mProbePath = probePath;
        return this;
    }

    /**
     * 设置自定义的超时时间，单位是秒
     */
    public Request setTimeout(long customTimeout) {
        this.customTimeout = customTimeout;
        return this;
    }

    /**
     * 设置是否为multipart请求
     */
    public Request isMultipart(boolean isMultipart) {
        this.isMultipart = isMultipart;
        return this;
    }

    /**
     * 原始请求体，设置后优先于普通参数使用，默认为null
     */
    public Request setRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    /**
     * 设置tag
     */
    public Request tag(Object tag) {
        this.mTag = tag;
        return this;
    }

    public Request setHttpClientTag(String tag) {
        this.clientTag = tag;
        return this;
    }

    /**
     * 设置header
     */
    public Request setHeaders(String key, String value) {
        this.mHeaders.put(key, value);
        return this;
    }

    /**
     * 设置多个header
     */
    public Request setHeaders(Map<String, String> headers) {
        this.mHeaders.putAll(headers);
        return this;
    }

    /**
     * 设置多个header
     */
    public Request setHeaders(HeadersBuilder headersBuilder) {
        mHeaders.putAll(headersBuilder.buildHeaders());
        return this;
    }

    /**
     * 移除header
     */
    public Request removeHeader(String key) {
        this.mHeaders.remove(key);
        return this;
    }

    /**
     * 移除所有header
     */
    public Request removeAllHeaders() {
        mHeaders.clear();
        return this;
    }

    /**
     * 设置最大切换的线路数，小于0则切换所有线路。大于0则取用户设置与线路总数*3中的最小值
     */
    public Request setMaxSwitchTimes(int maxSwitchTimes) {
        // A negative value allows one pass over the other lines; e.g. 4 hosts give 3. A positive
        // value is capped at three switches per line; e.g. 4 hosts with 20 requested give min(20,
        // 12) = 12, so lines are revisited in rotation. Zero, or a single host, leaves the current
        // value as it was.
        if (maxSwitchTimes < 0 && !this.mHost.isEmpty() && this.mHosts.size() > 1) {
            this.maxSwitchTimes = this.mHosts.size() - 1;
        } else if (maxSwitchTimes > 0 && !this.mHost.isEmpty() && this.mHosts.size() > 1) {
            this.maxSwitchTimes = Math.min(maxSwitchTimes, this.mHosts.size() * MAX_SWITCH_TIMES);
        }
        return this;
    }

    public Request setParams(String key, String val) {
        this.mParams.put(key, val);
        return this;
    }

    public Request setParams(String key, Integer val) {
        this.mParams.put(key, val);
        return this;
    }

    public Request setParams(String key, Double val) {
        this.mParams.put(key, val);
        return this;
    }

    public Request setParams(String key, Float val) {
        this.mParams.put(key, val);
        return this;
    }

    public Request setParams(String key, Long val) {
        this.mParams.put(key, val);
        return this;
    }

    public Request setParams(String key, Boolean val) {
        this.mParams.put(key, val);
        return this;
    }

    public Request setParams(Map<String, Object> params) {
        this.mParams.putAll(params);
        return this;
    }

    /**
     * 移除参数
     */
    public Request removeParams(String key) {
        this.mParams.remove(key);
        return this;
    }

    /**
     * 移除所有参数
     */
    public Request removeAllParams() {
        this.mParams.clear();
        return this;
    }

    protected abstract HttpMethod getMethod();

    protected abstract RequestBody generateRequestBody();

    protected abstract okhttp3.Request generateRequest(RequestBody requestBody);

    /**
     * Runs one attempt against mHost. switchLine calls this again for each retry on the same
     * object, so parameters, canCallStart and the counters carry over between attempts.
     */
    public void execute(final Callback callback) {
        // An invalid current host still fires onStart on the first attempt. It then counts as a
        // failed attempt and goes to switchLine with no okhttp request.
        Exception e = HttpUtils.checkUrl(mHost);
        if (e != null) {
            if (canCallStart) {
                HttpUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStart();
                    }
                });
            }
            switchLine(null, callback, new HttpException(e, "unexpected url:" + this.mHost));

            return;
        }
        // Only StringCallback requests get the common parameters. Because this runs on every
        // attempt, ORIGINAL_DOMAIN keeps the first host while DOMAIN_SWITCH_COUNT is overwritten;
        // e.g. hosts [a, b] failing on a send original_domain=a and domain_switch_count=1 on the
        // retry to b.
        if (callback instanceof StringCallback) {
            sign();
        }

        // Body and request are rebuilt on each attempt so they pick up the rotated mHost and the
        // updated parameters.
        RequestBody requestBody = generateRequestBody();
        final okhttp3.Request request = generateRequest(requestBody);

        // Fires only on the first attempt, because switchLine clears canCallStart before any
        // retry.
        if (canCallStart) {
            HttpUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                }
            });
        }

        // newBuilder derives a client that shares the configured client's pool and dispatcher, so
        // per-call timeouts do not alter the shared client. A custom timeout of 0 or less falls
        // back to DEFAULT_TIMEOUT; e.g. setTimeout(0) gives 5 seconds for all three timeouts.
        HttpConfig.getInstance().getHttpClient(clientTag).newBuilder()
                .connectTimeout(customTimeout > 0 ? customTimeout : HttpConstants.DEFAULT_TIMEOUT, TimeUnit.SECONDS) // 连接超时
                .readTimeout(customTimeout > 0 ? customTimeout : HttpConstants.DEFAULT_TIMEOUT, TimeUnit.SECONDS) // 读取超时
                .writeTimeout(customTimeout > 0 ? customTimeout : HttpConstants.DEFAULT_TIMEOUT, TimeUnit.SECONDS) // 写入超时
                .build()
                .newCall(request)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(final Call call, final IOException e) {
                        // Bitmap requests do not switch lines on failure. A failure goes straight
                        // to onError and onFinish, without a switchLines call.
                        if (callback instanceof BitmapCallback) {
                            HttpUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(request, HttpException.handleException(e));
                                    callback.onFinish();
                                }
                            });

                        } else {// 主动取消的请求不切换线路
                            // A failure whose message contains "canceled" in any letter case
                            // counts as a cancellation. It ends at once and reports ALL_FAILED to
                            // switchLines instead of trying another line.
                            if (e != null && !TextUtils.isEmpty(e.getMessage()) && e.getMessage().toLowerCase().contains("canceled")) {
                                HttpUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onError(request, HttpException.handleException(e));
                                        callback.switchLines(mHosts, getSwitchState(false));
                                        callback.onFinish();
                                    }
                                });
                            } else {
                                switchLine(request, callback, HttpException.handleException(e));
                            }
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (callback instanceof BitmapCallback) {
                            try {
                                // The full content-type string is compared, so only an exact
                                // image/gif or image/jpeg is decoded. image/png, or "image/jpeg;
                                // charset=x", ends as a content type error.
                                if (response.body() != null
                                        && response.body().contentType() != null
                                        && ("image/gif".equals(response.body().contentType().toString())
                                        || "image/jpeg".equals(response.body().contentType().toString()))) {
                                    final Bitmap result = ((BitmapCallback) callback).convertResponse(response);
                                    final int httpCode = response.code();
                                    if (HttpUtils.httpOk(httpCode)
                                            && result != null) {
                                        HttpUtils.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.onSuccess(request, result);
                                                // Every bitmap outcome on a response reports
                                                // NO_SWITCH, whatever currentTimes is.
                                                callback.switchLines(mHosts, SwitchState.NO_SWITCH);
                                                callback.onFinish();
                                            }
                                        });
                                    } else {
                                        HttpUtils.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.onError(request, HttpException.handleException(new Exception("state code error:" + httpCode)));
                                                callback.switchLines(mHosts, SwitchState.NO_SWITCH);
                                                callback.onFinish();
                                            }
                                        });
                                    }
                                } else {
                                    HttpUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onError(request, HttpException.handleException(new Exception("content type error")));
                                            callback.switchLines(mHosts, SwitchState.NO_SWITCH);
                                            callback.onFinish();
                                        }
                                    });
                                }
                            } catch (final Throwable throwable) {
                                HttpUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onError(request, HttpException.handleException(throwable));
                                        callback.switchLines(mHosts, SwitchState.NO_SWITCH);
                                        callback.onFinish();
                                    }
                                });
                            }
                        } else {
                            try {
                                // Conversion runs before the status check. A throw here, including
                                // a null result reaching toString, is caught below and also leads
                                // to a line switch.
                                final String result = callback.convertResponse(response).toString();
                                final int httpCode = response.code();
                                if (HttpUtils.httpOk(httpCode)) {
                                    HttpUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onSuccess(request, result);
                                            // Reports NO_SWITCH when the first line answered, and
                                            // SWITCHED when at least one switch happened first.
                                            callback.switchLines(mHosts, getSwitchState(true));
                                            callback.onFinish();
                                        }
                                    });
                                    // Called directly on the OkHttp thread, so it can run before
                                    // the posted onSuccess.
                                    callback.onSuccessAsync(request, result);
                                } else {
                                    // The HTTP status becomes the error code, e.g. 503, and the
                                    // attempt moves on to the next line.
                                    switchLine(request, callback, new HttpException(new Exception("state code error"), "state code error", httpCode));
                                }
                            } catch (final Throwable e) {
                                switchLine(request, callback, HttpException.handleException(e));
                            }
                        }
                    }
                });

    }

    private void sign() {
        setCommonParams();
    }

    /**
     * 设置公共参数
     */
    private void setCommonParams() {
        if (!mParams.containsKey(HttpConstants.ORIGINAL_DOMAIN)) {
            mParams.put(HttpConstants.ORIGINAL_DOMAIN, mHost);
        }
        mParams.put(HttpConstants.DOMAIN_SWITCH_COUNT, currentTimes);
    }


    /**
     * Success on the first line gives NO_SWITCH, success after any switch gives SWITCHED, and any
     * failure gives ALL_FAILED regardless of the count.
     */
    private SwitchState getSwitchState(boolean success) {
        return (success && currentTimes < 1 ? SwitchState.NO_SWITCH
                : success ? SwitchState.SWITCHED : SwitchState.ALL_FAILED);
    }

    /**
     * Ends the request when switching is disabled or the budget is spent. Otherwise it spends one
     * switch, rotates to the next line and probes it, re-running execute if the line answers and
     * recursing here if not, so each dead probe also uses a switch. With three hosts and budget 2:
     * a fails, b is probed dead, c is probed alive and executed; if c then fails, currentTimes is
     * 2 and onError receives c's exception.
     */
    private void switchLine(final okhttp3.Request request, final Callback callback, final HttpException exception) {
        if (maxSwitchTimes < 1 || currentTimes >= maxSwitchTimes) {
            HttpUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onError(request, exception);
                    callback.switchLines(mHosts, getSwitchState(false));
                    callback.onFinish();
                }
            });

            return;
        }

        currentTimes++;
        // Stops the retried execute from firing onStart a second time.
        canCallStart = false;
        // 探活备用线路
        sortUrls();
        // The probe answers on an OkHttp thread, so retries and further switches run there rather
        // than on the caller's thread.
        new ProbeRequest(mHost, mProbePath).setProbeCallback(new ProbeRequest.ProbeCallback() {
            @Override
            public void onCallback(boolean state) {
                if (state) {
                    execute(callback);
                } else {
                    switchLine(request, callback, exception);
                }
            }
        }).probe();
    }

    /**
     * Rotates left, so [a, b, c] with mHost a becomes [b, c, a] with mHost b. Any exception is
     * swallowed and leaves mHost unchanged.
     */
    private void sortUrls() {
        try {
            mHosts.add(mHost);
            mHosts.remove(0);
            mHost = mHosts.get(0);
        } catch (Exception e) {
        }
    }

}

/*
 * Entry point of the HTTP library: a lazily created singleton that holds the application Context
 * and a main-thread Handler, plus static factories for GET, POST and upload request objects. init
 * must be called once, normally from the Application, before getContext or config, which otherwise
 * throw; getDelivery returns null until then. The request factories are static and need no init
 * themselves. Each returns a new request object for the caller to configure further.
 */
package com.http.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.http.lib.api.ApiFactory;
import com.http.lib.request.GetRequest;
import com.http.lib.request.PostRequest;
import com.http.lib.request.UploadRequest;

import java.util.List;

/**
 * 网络请求封装
 */
public class HttpClientUtils {

    /**
     * http 工具类, 负责外部的api请求
     */
    private static HttpClientUtils mInstance;

    /**
     * 一般为ApplicationContext
     */
    private static Context mContext;

    /**
     * handle 处理分发 可以处理每个请求独立的回调
     */
    private Handler mDelivery;

    /**
     * Double-checked locking creates one instance; init still has to be called on it to set the
     * Context and Handler.
     */
    public static HttpClientUtils getInstance() {
        if (mInstance == null) {
            synchronized (HttpClientUtils.class) {
                if (mInstance == null) {
                    mInstance = new HttpClientUtils();
                }
            }
        }
        return mInstance;
    }

    public static Context getContext() {
        checkInitialize();
        return mContext;
    }

    private static void checkInitialize() {
        if (mContext == null) {
            // Thrown as an Error, not an Exception, so ordinary catch (Exception) blocks do not
            // stop it.
            throw new ExceptionInInitializerError("please init http library in your application first");
        }
    }

    /**
     * 返回全局网络请求配置
     */
    public ApiFactory config() {
        checkInitialize();
        return ApiFactory.getInstance();
    }

    /**
     * 单例初始化
     */
    public HttpClientUtils init(Context context) {
        // Keeping only the application context avoids holding an Activity in this static field.
        mContext = context.getApplicationContext();
        // Bound to the main looper so callbacks posted through it run on the UI thread.
        mDelivery = new Handler(Looper.getMainLooper());
        return this;
    }

    public Handler getDelivery() {
        return mDelivery;
    }

    /**
     * GET请求
     */
    public static GetRequest doGet(List<String> urls) {
        return new GetRequest(urls);
    }

    /**
     * GET请求
     */
    public static GetRequest doGet(int maxSwitchTimes, List<String> urls) {
        // maxSwitchTimes is handed to the request unchanged; the list gives the URLs the request
        // may use.
        return new GetRequest(maxSwitchTimes, urls);
    }

    /**
     * GET请求
     */
    public static GetRequest doGet(String url) {
        return new GetRequest(url);
    }

    /**
     * GET请求
     */
    public static GetRequest doGet(String... urls) {
        return new GetRequest(urls);
    }

    /**
     * GET请求
     */
    public static GetRequest doGet(int maxSwitchTimes, String... urls) {
        return new GetRequest(maxSwitchTimes, urls);
    }

    /**
     * POST请求
     */
    public static PostRequest doPost(String url) {
        return new PostRequest(url);
    }

    /**
     * POST请求
     */
    public static PostRequest doPost(List<String> urls) {
        return new PostRequest(urls);
    }

    /**
     * POST请求
     */
    public static PostRequest doPost(String... urls) {
        return new PostRequest(urls);
    }

    /**
     * POST请求
     */
    public static PostRequest doPost(int maxSwitchTimes, List<String> urls) {
        return new PostRequest(maxSwitchTimes, urls);
    }

    /**
     * POST请求
     */
    public static PostRequest doPost(int maxSwitchTimes, String... urls) {
        return new PostRequest(maxSwitchTimes, urls);
    }

    /**
     * UPLOAD请求
     */
    public static UploadRequest uploadFile(String absoluteUrl, String... filesPath) {
        // Sets the target URL first, then the local file paths to send.
        return new UploadRequest().setAbsoluteUrl(absoluteUrl).setFilePath(filesPath);
    }

    /**
     * UPLOAD请求
     */
    public static UploadRequest uploadFile(String absoluteUrl) {
        return new UploadRequest().setAbsoluteUrl(absoluteUrl);
    }

}

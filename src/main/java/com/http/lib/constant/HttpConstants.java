/*
 * Shared constants for the HTTP layer. They cover the default timeout and cache size, the
 * parameter keys Request writes when adding common parameters, and the user-facing messages that
 * HttpException.handleException attaches according to the failure type.
 */
package com.http.lib.constant;

public class HttpConstants {

    /**
     * Seconds. Request applies it to the connect, read and write timeouts whenever the per-request
     * timeout is zero or negative.
     */
    public static final long DEFAULT_TIMEOUT = 5L;

    /**
     * 30 * 1024 * 1024 = 31,457,280 bytes, computed within int range and widened to long.
     */
    public static final long DEFAULT_CACHE_SIZE = 30 * 1024 * 1024;

    public static String DEFAULT_CACHE_PATH;

    public static String TAG = "HttpClientUtils";

    public static String CACHE_FILE_NAME = "cacheData";

    public static final String ORIGINAL_DOMAIN = "original_domain";

    public static final String DOMAIN_SWITCH_COUNT = "domain_switch_count";

    public static final String SIGN = "sign";

    public static final String TIMESTAMP = "timestamp";

    public static final String DOMAIN = "domain";

    public static final String X_LINES_CUR = "X_LINES_CUR";

    public static final String X_LINES_MAX = "X_LINES_MAX";

    public static final String X_LINES_BACKUP = "X_LINES_BACKUP";

    /**
     * TIMEOUT_ERROR and STATE_ERROR share the same text, so the numeric error code is what tells a
     * timeout apart from other failures.
     */
    public static class ERROR {
        /**
         * 未知错误
         */
        public static final String UNKNOWN = "未知异常";
        /**
         * 解析错误
         */
        public static final String PARSE_ERROR = "解析错误";

        /**
         * 网络错误
         */
        public static final String STATE_ERROR = "网络连接异常";

        /**
         * 连接超时
         */
        public static final String TIMEOUT_ERROR = "网络连接异常";
        /**
         * 证书出错
         */
        public static final String SSL_ERROR = "证书验证失败";

        /**
         * 类型转换错误
         */
        public static final String CAST_ERROR = "类型转换错误";

        /**
         * 空指针异常
         */
        public static final String NULL_POINTER_EXCEPTION = "空指针异常";

    }
}

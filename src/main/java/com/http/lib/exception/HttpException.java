/*
 * Turns any failure from the HTTP layer into one checked exception that carries a display message
 * and a numeric category code. handleException picks the message and code from the runtime type of
 * the raw Throwable and keeps that Throwable as the cause. Request hands the result to
 * callback.onError, or carries it through line switching as the final error. getMessage is
 * overridden to return the mapped message instead of the cause's text.
 */
package com.http.lib.exception;

import com.http.lib.constant.HttpConstants;

import java.io.IOException;
import java.io.NotSerializableException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

public class HttpException extends Exception {

    /**
     * 错误码
     */
    private int errorCode;

    /**
     * 错误信息
     */
    private String errorMsg;

    public HttpException(Throwable throwable, String errorMsg) {
        super(throwable);
        this.errorMsg = errorMsg;
    }

    public HttpException(Throwable throwable, String errorMsg, int errorCode) {
        super(throwable);
        this.errorMsg = errorMsg;
        this.errorCode = errorCode;
    }

    /**
     * Codes set by handleException are 1 for network or timeout, 2 for null pointer, 3 for SSL
     * handshake, 4 for class cast, 5 for parsing, and 0 for unknown or not set. Request also
     * stores the HTTP status here when a reply fails the status check, e.g. 503.
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * May return null, because the IOException branch of handleException copies the cause's
     * message, which can itself be null.
     */
    @Override
    public String getMessage() {
        return errorMsg;
    }

    /**
     * 若遵循OKHttp回调模式，实际调用getMessage或者toString即可得到错误信息
     *
     * @param e 网络异常信息
     * @return 经过处理的异常类 HttpException
     */
    public static HttpException handleException(Throwable e) {
        HttpException fileException;
        if (e instanceof HttpException) {
            HttpException exception = (HttpException) e;
            // Rewrapping keeps the message but not the code, because the two-argument constructor
            // leaves errorCode at 0.
            fileException = new HttpException(exception, exception.getMessage());
        } else if (e instanceof SocketTimeoutException) {
            fileException = new HttpException(e, HttpConstants.ERROR.TIMEOUT_ERROR, 1);
        } else if (e instanceof ConnectException) {
            fileException = new HttpException(e, HttpConstants.ERROR.TIMEOUT_ERROR, 1);
        } else if (e instanceof ConnectTimeoutException) {
            fileException = new HttpException(e, HttpConstants.ERROR.TIMEOUT_ERROR, 1);
        } else if (e instanceof UnknownHostException) {
            fileException = new HttpException(e, HttpConstants.ERROR.TIMEOUT_ERROR, 1);
        } else if (e instanceof NullPointerException) {
            fileException = new HttpException(e, HttpConstants.ERROR.NULL_POINTER_EXCEPTION, 2);
        } else if (e instanceof SSLHandshakeException) {
            fileException = new HttpException(e, HttpConstants.ERROR.SSL_ERROR, 3);
        } else if (e instanceof ClassCastException) {
            fileException = new HttpException(e, HttpConstants.ERROR.CAST_ERROR, 4);
        } else if (e instanceof JSONException
                || e instanceof NotSerializableException
                || e instanceof ParseException) {
            fileException = new HttpException(e, HttpConstants.ERROR.PARSE_ERROR, 5);
        } else if (e instanceof IllegalStateException || e instanceof IOException) {
            fileException = new HttpException(e, e.getMessage());
        } else {
            fileException = new HttpException(e, HttpConstants.ERROR.UNKNOWN, 0);
        }
        return fileException;
    }
}

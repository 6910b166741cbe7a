/*
 * The two request methods this HTTP library supports: GET and POST.
 */
package com.http.lib.model;

/**
 * 请求方式
 */
public enum HttpMethod {
    GET,
    POST
}

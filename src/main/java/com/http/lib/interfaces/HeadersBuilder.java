/*
 * Single method returning name-to-value pairs to send as request headers.
 */
package com.http.lib.interfaces;

import java.util.Map;

/**
 * 提供自定义header, 每次请求时调用
 */
public interface HeadersBuilder {

    Map<String, String> buildHeaders();
}

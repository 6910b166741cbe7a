package com.http.lib.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * cookie 存储
 */
public interface CookieStore {

    /**
     * Keeps the cookies a response to this url has set.
     */
    void saveCookie(HttpUrl url, List<Cookie> cookies);

    /**
     * The unexpired cookies that match this url; never null.
     */
    List<Cookie> loadCookie(HttpUrl url);
}

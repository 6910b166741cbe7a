/*
 * Keeps all cookies in one in-memory list under the store's lock. saveCookie drops each kept
 * cookie whose name, domain and path match a new one, then appends the new one. loadCookie prunes
 * expired cookies as it scans and returns a fresh list of the live cookies that match the url.
 */
package com.http.lib.cookie.store;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * 内存中的 cookie, 进程结束即丢失
 */
public class MemoryCookieStore implements CookieStore {

    private final List<Cookie> cookies = new ArrayList<>();

    /**
     * A cookie with the same name, domain and path as a kept one replaces it.
     */
    @Override
    public synchronized void saveCookie(HttpUrl url, List<Cookie> newCookies) {
        for (Cookie newCookie : newCookies) {
            Iterator<Cookie> iterator = cookies.iterator();
            while (iterator.hasNext()) {
                Cookie cookie = iterator.next();
                if (cookie.name().equals(newCookie.name())
                        && cookie.domain().equals(newCookie.domain())
                        && cookie.path().equals(newCookie.path())) {
                    iterator.remove();
                }
            }
            // Each new cookie is appended before the next one is checked, so within one batch a
            // later duplicate replaces an earlier one.
            cookies.add(newCookie);
        }
    }

    @Override
    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        Iterator<Cookie> iterator = cookies.iterator();
        while (iterator.hasNext()) {
            Cookie cookie = iterator.next();
            // Expired cookies leave the list only when it is read; for example a cookie with
            // expiresAt 1000 read at now 1500 is dropped.
            if (cookie.expiresAt() < now) {
                iterator.remove();
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }
}

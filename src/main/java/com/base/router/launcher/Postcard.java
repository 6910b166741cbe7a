/*
 * Carries one navigation request: the route path and a Bundle of extras. The with* methods fill
 * the Bundle and each returns the same Postcard, so calls can be chained. Router.build creates it,
 * and navigation hands it back to the Router, which copies the extras into the launching Intent.
 */
package com.base.router.launcher;

import android.os.Bundle;

/**
 * 一次页面跳转: 路径与要带给页面的参数
 */
public final class Postcard {

    private final String path;
    private final Bundle extras = new Bundle();

    Postcard(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    Bundle getExtras() {
        return extras;
    }

    /**
     * A repeated key overwrites the earlier value, as Bundle put methods do.
     */
    public Postcard withString(String key, String value) {
        extras.putString(key, value);
        return this;
    }

    public Postcard withInt(String key, int value) {
        extras.putInt(key, value);
        return this;
    }

    public Postcard withBoolean(String key, boolean value) {
        extras.putBoolean(key, value);
        return this;
    }

    public Postcard withBundle(String key, Bundle value) {
        extras.putBundle(key, value);
        return this;
    }

    /**
     * Starts the activity registered for the path; see Router.navigation.
     */
    public void navigation() {
        Router.getInstance().navigation(this);
    }
}

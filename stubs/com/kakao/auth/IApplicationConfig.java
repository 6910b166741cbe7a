package com.kakao.auth;

import android.content.Context;

/**
 * Stand-in for the Kakao SDK's IApplicationConfig: the app the SDK works for.
 */
public interface IApplicationConfig {
    Context getApplicationContext();
}

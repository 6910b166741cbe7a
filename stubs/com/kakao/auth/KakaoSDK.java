package com.kakao.auth;

/**
 * Stand-in for the Kakao SDK's KakaoSDK: keeps the adapter it is initialized with.
 */
public final class KakaoSDK {
    private static KakaoAdapter adapter;

    private KakaoSDK() {
    }

    public static synchronized void init(KakaoAdapter kakaoAdapter) {
        if (kakaoAdapter == null) {
            throw new IllegalArgumentException("KakaoAdapter must not be null.");
        }
        adapter = kakaoAdapter;
    }

    public static synchronized KakaoAdapter getAdapter() {
        return adapter;
    }
}

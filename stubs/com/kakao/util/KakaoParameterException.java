package com.kakao.util;

/**
 * Stand-in for the Kakao SDK's KakaoParameterException: a request with a missing parameter.
 */
public class KakaoParameterException extends Exception {
    public KakaoParameterException(String message) {
        super(message);
    }
}

package com.kakao.auth;

/**
 * Stand-in for the Kakao SDK's AuthType: how a session is opened.
 */
public enum AuthType {
    KAKAO_STORY
}

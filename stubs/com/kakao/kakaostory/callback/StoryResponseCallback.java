package com.kakao.kakaostory.callback;

import com.kakao.network.ErrorResult;

/**
 * Stand-in for the Kakao SDK's StoryResponseCallback: how a KakaoStory request ended.
 */
public abstract class StoryResponseCallback<T> {
    public abstract void onNotKakaoStoryUser();

    public abstract void onSessionClosed(ErrorResult errorResult);

    public abstract void onFailure(ErrorResult errorResult);

    public abstract void onSuccess(T result);
}

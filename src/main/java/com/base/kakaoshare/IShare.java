package com.base.kakaoshare;

import com.kakao.kakaostory.response.model.MyStoryInfo;
import com.kakao.network.ErrorResult;
import com.kakao.util.exception.KakaoException;

/**
 * How a KakaoStory share ended, as KGAuthActivity reports it.
 */
public interface IShare {
    void onNotKakaoStoryUser();

    void onSessionClosed(ErrorResult errorResult);

    void onFailure(ErrorResult errorResult);

    /**
     * result describes the story that was posted.
     */
    void onSuccess(MyStoryInfo result);

    void onAuthFailure(KakaoException error);
}

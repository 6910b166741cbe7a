package com.kakao.kakaostory;

import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.Session;
import com.kakao.kakaostory.callback.StoryResponseCallback;
import com.kakao.kakaostory.response.model.MyStoryInfo;
import com.kakao.network.ErrorResult;
import com.kakao.util.KakaoParameterException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Kakao SDK's KakaoStoryService: posts to KakaoStory for the signed-in user. A
 * post made with an open session is kept in {@link #posts()} and reported as done; with a closed
 * one it ends as onSessionClosed. Photo and link posts need their files or link. Answers come on
 * the main looper.
 */
public class KakaoStoryService {
    private static final KakaoStoryService instance = new KakaoStoryService();
    private static final List<Post> posts = new ArrayList<>();

    /** One story posted: its id, text, and the photos or link it carries. */
    public static final class Post {
        public final String id;
        public final String content;
        public final List<File> images;
        public final String linkUrl;

        Post(String id, String content, List<File> images, String linkUrl) {
            this.id = id;
            this.content = content;
            this.images = images;
            this.linkUrl = linkUrl;
        }
    }

    private KakaoStoryService() {
    }

    public static KakaoStoryService getInstance() {
        return instance;
    }

    public void requestPostNote(StoryResponseCallback<MyStoryInfo> callback, String content) {
        post(callback, content, null, null);
    }

    public void requestPostPhoto(StoryResponseCallback<MyStoryInfo> callback, List<File> fileList, String content)
            throws KakaoParameterException {
        if (fileList == null || fileList.isEmpty()) {
            throw new KakaoParameterException("fileList is empty");
        }
        post(callback, content, new ArrayList<>(fileList), null);
    }

    public void requestPostLink(StoryResponseCallback<MyStoryInfo> callback, String linkUrl, String content)
            throws KakaoParameterException {
        if (linkUrl == null || linkUrl.isEmpty()) {
            throw new KakaoParameterException("linkUrl is empty");
        }
        post(callback, content, null, linkUrl);
    }

    public static List<Post> posts() {
        synchronized (posts) {
            return new ArrayList<>(posts);
        }
    }

    public static void reset() {
        synchronized (posts) {
            posts.clear();
        }
    }

    private void post(final StoryResponseCallback<MyStoryInfo> callback, final String content,
                      final List<File> images, final String linkUrl) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!Session.getCurrentSession().isOpened()) {
                    callback.onSessionClosed(new ErrorResult(-401, "session is closed"));
                    return;
                }
                String id;
                synchronized (posts) {
                    id = String.format(Locale.US, "story.%d", posts.size() + 1);
                    posts.add(new Post(id, content, images, linkUrl));
                }
                callback.onSuccess(new MyStoryInfo(id));
            }
        });
    }
}

package com.kakao.kakaostory.response.model;

/**
 * Stand-in for the Kakao SDK's MyStoryInfo: the story a post made.
 */
public class MyStoryInfo {
    private final String id;

    public MyStoryInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}

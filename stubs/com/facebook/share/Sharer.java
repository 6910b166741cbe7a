package com.facebook.share;

/**
 * Stand-in for the Facebook SDK's Sharer: its Result names the post that a share made.
 */
public interface Sharer {

    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}

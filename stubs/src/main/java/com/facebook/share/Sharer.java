/* Stand-in for the Facebook Android SDK's Sharer (the real SDK can't be had here): its Result is what a
 * successful share reports. */
package com.facebook.share;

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

/* Stand-in for Play Core's ReviewInfo (com.google.android.play:core can't be had here): the app a review flow is for. */
package com.google.android.play.core.review;

public class ReviewInfo {
    final String packageName;

    ReviewInfo(String packageName) {
        this.packageName = packageName;
    }
}

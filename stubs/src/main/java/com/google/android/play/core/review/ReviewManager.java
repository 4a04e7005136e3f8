/*
 * Stand-in for Play Core's in-app review ReviewManager (com.google.android.play:core can't be had
 * here): the review flow is for this app; launching it starts the review screen, an intent with
 * ACTION_REVIEW carrying the package name (EXTRA_PACKAGE_NAME), and completes.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    public static final String ACTION_REVIEW = "com.google.android.play.core.stub.REVIEW";
    public static final String EXTRA_PACKAGE_NAME = "packageName";

    private final Context context;

    ReviewManager(Context context) {
        this.context = context;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Task.forResult(new ReviewInfo(context.getPackageName()));
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        activity.startActivity(new Intent(ACTION_REVIEW).putExtra(EXTRA_PACKAGE_NAME, reviewInfo.packageName));
        return Task.forResult(null);
    }
}

/*
 * Provides the Play in-app review flow and the Play in-app update flow, and reports both as
 * supported. openReview requests a ReviewInfo first and launches the review flow with it only when
 * that request succeeds. appUpdate fetches AppUpdateInfo and, when an update is available, starts
 * an IMMEDIATE update flow tagged with RC_CODE_APPUPDATE. The host activity has to pass its
 * activity results to onActivityResult, which only logs an update flow that did not end with
 * RESULT_OK.
 */
package com.misarel.hei.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.misarel.hei.adapter.function.UIAdapterBase;
import com.misarel.hei.android.utils.HeLog;

public class UIAdapterGooglePlay extends UIAdapterBase {
    private static final String TAG = "[UIAdapterGooglePlay]";

    /**
     * Passed to startUpdateFlowForResult and matched in onActivityResult; results carrying any
     * other code are ignored there.
     */
    public final static int RC_CODE_APPUPDATE = 2005;

    @Override
    public boolean hasReview() {
        // Returns true unconditionally; whether a review can actually be shown is decided later by
        // the task outcome in openReview.
        return true;
    }

    @Override
    public void openReview(Activity activity) {
        ReviewManager manager = ReviewManagerFactory.create(activity);
        // requestReviewFlow is asynchronous and launchReviewFlow needs the ReviewInfo it yields,
        // so the launch has to wait for the completion listener.
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    // The empty listener ignores the flow's outcome; the review API does not
                    // report whether the user actually rated.
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                                                   @Override
                                                   public void onComplete(Task<Void> task) {
                                                   }
                                               }
                    );
                } else {
                    // A failed request is only logged, and the caller receives no signal.
                    HeLog.e(TAG, "openReview failed ", task.getException());
                }
            }
        });
    }

    @Override
    public boolean hasAppUpdate() {
        // Also unconditional; appUpdate itself decides whether any flow starts.
        return true;
    }

    @Override
    public void appUpdate(Activity activity) {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(activity);
        // Checks whether an update is available.
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        // Only a success listener is attached, so a failed info request produces neither a log
        // entry nor a flow.
        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                                                   @Override
                                                   public void onSuccess(AppUpdateInfo appUpdateInfo) {
                                                       // Any other availability, such as no update or an
                                                       // update already in progress, leaves the flow
                                                       // unstarted.
                                                       if (appUpdateInfo.updateAvailability()
                                                               == UpdateAvailability.UPDATE_AVAILABLE
                                                            ) {
                                                           try {
                                                               // Request the update.
                                                               appUpdateManager.startUpdateFlowForResult(
                                                                       appUpdateInfo,
                                                                       // Or 'AppUpdateType.FLEXIBLE' for flexible updates.
                                                                       AppUpdateType.IMMEDIATE,
                                                                       // The current activity making the update request.
                                                                       activity,
                                                                       // Include a request code to later monitor this update request.
                                                                       RC_CODE_APPUPDATE);

                                                           } catch (IntentSender.SendIntentException e) {
                                                               // Only a SendIntentException from starting the flow
                                                               // is caught and logged; the update is not retried.
                                                               HeLog.e(TAG, "App 更新失败", e);
                                                           }
                                                       }
                                                   }
                                               }
        );


    }

    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent intent) {
        // Results for other request codes return here, so the host can forward every activity
        // result to this method.
        if (requestCode != RC_CODE_APPUPDATE) return;
        // Anything other than RESULT_OK, such as a user cancel, is only logged with its code.
        if (resultCode != Activity.RESULT_OK) {
            HeLog.e(TAG + "Update flow failed! Result code: " + resultCode);
        }
    }
}

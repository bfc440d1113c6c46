// Stand-in for com.google.android.play.core.review.ReviewManager: no Play Store on this host, so
// a review flow can always be requested and a launched flow completes at once (the Play API never
// tells whether a review was left).
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {

    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo());
    }

    /**
     * The flow is the one the ReviewInfo from requestReviewFlow opens: without it (null) there is
     * none to launch, and the call throws as the library's does.
     */
    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        if (reviewInfo == null) {
            throw new NullPointerException("reviewInfo: no review flow was requested");
        }
        return new Task<>(null);
    }
}

// Stand-in for com.google.android.play.core.review.ReviewInfo: the token requestReviewFlow hands
// out for launchReviewFlow.
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}

/*
 * Wraps the Play in-app review API in a process-wide singleton. init must run first to bind the
 * activity and create the manager. requestReview then fetches a ReviewInfo asynchronously into a
 * field, and launchReview uses that field, so it relies on an earlier successful request.
 */
package com.galvino.numbers;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReviewHelper {
    private static ReviewHelper instance = new ReviewHelper();
    private ReviewManager manager;
    private ReviewInfo reviewInfo;
    private MainActivity activity;

    public static ReviewHelper getInstance() {
        return instance;
    }

    public void init(MainActivity activity) {
        this.activity = activity;
        manager = ReviewManagerFactory.create(activity);
        SafeLog.log("ReviewManager"," Init ");
    }

    public void requestReview() {

        Task<ReviewInfo> request = manager.requestReviewFlow();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd 'at' HH:mm:ss z");
        SafeLog.log("ReviewManager","Requesting ReviewInfo "+ dateFormat.format(new Date(System.currentTimeMillis())));
        // Only a successful task stores its result; on failure, reviewInfo keeps its previous
        // value.
        request.addOnCompleteListener(task -> {
            String message = "ReviewInfo failed !";
			if  (task.isSuccessful()) {

                reviewInfo = task.getResult();
                message = "ReviewInfo ready completed " + dateFormat.format(new Date(System.currentTimeMillis()));
            }
	    	SafeLog.log("ReviewManager",message);
        });
    }

    public void launchReview() {
        try {
            manager.launchReviewFlow(activity, reviewInfo)
                    .addOnCompleteListener(task -> {
                        GameManager.getInstance().markLoveAsked();
                        FeatureFlags.getInstance().onReviewCompleted();
                        PageNavigator.getInstance().onAdClosed();
                        SafeLog.log("ReviewManager", "Flow completed !");
                    });
        } catch (Exception e) {
            // If launching throws, navigation still resumes through onAdClosed, as on the
            // completion path.
            PageNavigator.getInstance().onAdClosed();
           SafeLog.log("ReviewManager", "Failed to launch !");
        }
    }
}

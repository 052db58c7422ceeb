/*
 * Requests a review flow from the Play Core review manager and, when that request succeeds,
 * launches the flow on the held Activity; each outcome is only logged.
 */
package com.talrolix.sdk;

import android.app.Activity;

import com.talrolix.sdk.uitl.CrzyLog;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

public class ReviewManagerClient {

    /**
     * An Activity is needed because launchReviewFlow takes one.
     */
    private Activity context;

    public ReviewManagerClient(Activity context){
        this.context=context;
    }

    public void commentAndRate2GooglePlay() {
        ReviewManager manager = ReviewManagerFactory.create(context);

        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                CrzyLog.d("ReviewManagerClient","requestReviewFlow isSuccessful");

                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();

                    // Started only after requestReviewFlow succeeds, using the ReviewInfo it
                    // returned.
                    manager.launchReviewFlow(context, reviewInfo).addOnCompleteListener(flowTask -> {
                        CrzyLog.d("ReviewManagerClient",flowTask.isSuccessful() ? flowTask.getResult()+"" : "launchReviewFlow failed");

                    });
                } else {
                    CrzyLog.d("ReviewManagerClient","requestReviewFlow failed");
                }

        });

    }

}

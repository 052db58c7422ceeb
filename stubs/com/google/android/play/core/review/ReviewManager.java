// Stand-in for Play Core's ReviewManager. requestReviewFlow gives the app's ReviewInfo;
// launchReviewFlow shows the stand-in review card: it starts an activity with the intent
// ACTION_REVIEW carrying the app's package (EXTRA_PACKAGE_NAME), and then finishes (like the real
// flow, it does not tell whether a review was given).
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    public static final String ACTION_REVIEW = "com.google.android.play.core.review.REVIEW";
    public static final String EXTRA_PACKAGE_NAME = "packageName";

    private final Context context;

    ReviewManager(Context context) {
        this.context = context;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Task.forResult(new ReviewInfo(context.getPackageName()));
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Intent intent = new Intent(ACTION_REVIEW);
        intent.putExtra(EXTRA_PACKAGE_NAME, reviewInfo.packageName);
        // The card is always shown here; Play may show nothing because of its quota.
        activity.startActivity(intent);
        return Task.forResult(null);
    }
}

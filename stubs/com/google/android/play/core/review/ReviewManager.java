// Stand-in for Play in-app review's ReviewManager. The review flow is not available by default;
// only a test's own ReviewManager.available = true grants it. Launched flows are counted.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    public static boolean available;
    public static int launched;

    public Task<ReviewInfo> requestReviewFlow() {
        return available ? Tasks.forResult(new ReviewInfo()) : Tasks.forException(new Exception("review not available (stand-in)"));
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        launched++;
        return Tasks.forResult(null);
    }
}

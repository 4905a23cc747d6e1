/*
 * Thin wrapper that starts other activities from the one activity it was built with, and finishes
 * it. Intents come from IntentFactory.createIntent.
 */
package net.brasaro.android.utility;

import android.app.Activity;
import android.content.Intent;

public final class ActivityNavigator {
    private final Activity activity;
    private final IntentFactory intentFactory;

    public ActivityNavigator(Activity activity, IntentFactory intentFactory) {
        this.activity = activity;
        this.intentFactory = intentFactory;
    }

    public final void openActivity(Class<? extends Activity> clazz) {
        Intent intent = IntentFactory.createIntent(activity, clazz);
        activity.startActivity(intent);
    }

    public final void openActivityClearTop(Class<? extends Activity> clazz) {
        Intent intent = IntentFactory.createIntent(activity, clazz);
        // When the target already runs in the task, CLEAR_TOP closes the activities above it
        // rather than stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public final void finish() {
        activity.finish();
    }

    public final void startIntent(Intent intent) {
        activity.startActivity(intent);
    }
}

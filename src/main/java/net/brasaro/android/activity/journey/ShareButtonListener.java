/*
 * Passes a share-button click to the activity's shareByEmail, which builds the share message and
 * offers it.
 */
package net.brasaro.android.activity.journey;

import android.view.View;

final class ShareButtonListener implements View.OnClickListener {
    private JourneyResultActivity activity;

    ShareButtonListener(JourneyResultActivity activity_) { activity = activity_; }

    @Override
    public final void onClick(View view) {
        activity.shareByEmail();
    }
}

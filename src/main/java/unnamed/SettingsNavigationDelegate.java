/*
 * Opens SettingsActivity from the wrapped activity, doing nothing when that activity is already a
 * SettingsActivity.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import net.brasaro.android.activity.RealSearchActivity;
import net.brasaro.android.activity.SettingsActivity;
import net.brasaro.android.api.delegates.Action0;

public final class SettingsNavigationDelegate implements Action0 {
    private final Activity activity;

    public SettingsNavigationDelegate(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void call() {
        if (!(this.activity instanceof SettingsActivity)) {
            // Any activity other than a RealSearchActivity is finished before the launch, while a
            // RealSearchActivity is not; the launch uses request code 8.
            if (!(this.activity instanceof RealSearchActivity)) {
                this.activity.finish();
            }

            this.activity.startActivityForResult(new Intent(this.activity, SettingsActivity.class), 8);
        }
    }
}

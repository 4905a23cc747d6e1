/*
 * Finishes the wrapped activity after passing it to MultiWindowStack's restart, except when the
 * activity is a RealSearchActivity, where the call does nothing.
 */
package unnamed;

import android.app.Activity;

import net.brasaro.android.activity.RealSearchActivity;
import net.brasaro.android.api.delegates.Action0;

public final class FinishActivityDelegate implements Action0 {
    private final Activity activity;

    public FinishActivityDelegate(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void call() {
        if (!(this.activity instanceof RealSearchActivity)) {
            MultiWindowStack.getInstance().restart(this.activity);
            this.activity.finish();
        }
    }
}

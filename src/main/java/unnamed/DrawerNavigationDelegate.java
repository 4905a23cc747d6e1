package unnamed;

import android.app.Activity;
import android.content.Intent;

import net.brasaro.android.activity.RealSearchActivity;
import net.brasaro.android.api.delegates.Action0;

/**
 * A drawer entry that opens one screen. Chosen on that screen itself it does nothing; chosen on
 * another side screen it replaces it; the search screen stays underneath.
 */
abstract class DrawerNavigationDelegate implements Action0 {
    private final Activity activity;
    private final Class<? extends Activity> target;

    DrawerNavigationDelegate(Activity activity, Class<? extends Activity> target) {
        this.activity = activity;
        this.target = target;
    }

    @Override
    public final void call() {
        if (!target.isInstance(activity)) {
            if (!(activity instanceof RealSearchActivity)) {
                activity.finish();
            }
            activity.startActivity(new Intent(activity, target));
        }
    }
}

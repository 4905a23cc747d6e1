package unnamed;

import android.content.Context;

import net.brasaro.android.api.AnalyticsEvents;

/**
 * Keeps the analytics session open while a screen is visible: started when the activity starts
 * and ended when it stops. (The base activity forwards onStart as onPause and onStop as
 * onDestroy.)
 */
public final class AppContextPresenter extends EmptyActivityCallbacks {
    private final Context context;

    public AppContextPresenter(Context context) {
        this.context = context;
    }

    @Override
    public final void onPause() {
        AnalyticsEvents.startSession(context);
    }

    @Override
    public final void onDestroy() {
        AnalyticsEvents.endSession(context);
    }
}

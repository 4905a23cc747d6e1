package unnamed;

import android.app.Activity;

import java.io.Serializable;

import net.brasaro.android.activity.ExtrasWriter;
import net.brasaro.android.api.delegates.Func0;

/**
 * Keeps the journey screen's itinerary in its launching intent. When the activity stops (the
 * base activity forwards onStop as onDestroy), the itinerary it holds now, for example one it
 * has marked invalid, is written back to the intent and to the intent's copy in MultiWindowStack,
 * so a replayed window shows that itinerary.
 */
public final class ItineraryExtrasHandler extends EmptyActivityCallbacks {

    private final Activity activity;
    private final BundleWrapper state;
    private final Func0 itinerarySupplier;
    private final IntentWrapper intent;

    public ItineraryExtrasHandler(Activity activity, BundleWrapper state, Func0 itinerarySupplier, IntentWrapper intent) {
        this.activity = activity;
        this.state = state;
        this.itinerarySupplier = itinerarySupplier;
        this.intent = intent;
    }

    @Override
    public final void onDestroy() {
        Object itinerary = itinerarySupplier.call();
        if (itinerary != null) {
            new ExtrasWriter(intent, state).putExtra("EXTRA_ITINERARY", (Serializable) itinerary);
            MultiWindowStack.getInstance().updateIntent(activity.getIntent());
        }
    }
}

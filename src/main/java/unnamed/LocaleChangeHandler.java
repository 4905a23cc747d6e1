/*
 * Watches an activity's lifecycle for a change in the user's currency, language or billing
 * country, and restarts the activity when one is found. On create it wraps the saved state and the
 * launch intent in a reader. On restore it writes the current locale values into the saved state
 * and rebuilds the reader, so later checks compare against those values. On stop it compares the
 * stored values with the live ones. If any differ, it writes the live values into the intent,
 * flags the search filter for reset, expires the cached search results and relaunches the same
 * intent.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import net.brasaro.android.LocaleAwareFormatter;
import net.brasaro.android.activity.ExtrasReader;
import net.brasaro.android.activity.ExtrasWriter;
import net.brasaro.android.api.SearchResultsCache;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.utility.ActivityNavigator;

public final class LocaleChangeHandler extends EmptyActivityCallbacks {

    private final ActivityNavigator navigator;
    private Context context;
    /**
     * Null until onCreate runs; onRestoreState and onStop both dereference it, so both depend on
     * onCreate having been called first.
     */
    private ExtrasReader currentState;

    public LocaleChangeHandler(ActivityNavigator navigator, Context context) {
        super();
        this.navigator = navigator;
        this.context = context;
    }

    @Override
    public final void onCreate(BundleWrapper saveState, IntentWrapper intent) {
        this.currentState = new ExtrasReader(saveState, intent);
    }

    @Override
    public final void onRestoreState(BundleWrapper saveState) {
        ExtrasWriter writer = new ExtrasWriter(this.currentState.getIntentSource(), saveState);
        saveLocaleExtras(writer);
        this.currentState = new ExtrasReader(saveState, this.currentState.getIntentSource());
    }

    @Override
    public final void onStop() {
        ExtrasReader reader = this.currentState;
        String stateCur = reader.getStringExtra("EXTRA_USER_CURRENCY");
        String stateBilling = reader.getStringExtra("EXTRA_USER_BILLING_COUNTRY");
        String stateLang = reader.getStringExtra("EXTRA_USER_LANGUAGE");
        // A missing stored value never causes a restart by itself; only a stored value that
        // differs from the live one does, for example a stored currency of EUR against a live USD.
        if (((stateCur != null && !stateCur.equals(LocaleAwareFormatter.getCurrencyCode())) || (stateLang != null && !stateLang.equals(LocaleAwareFormatter.getLanguageCode())) || (stateBilling != null && !stateBilling.equals(LocaleAwareFormatter.getCountryCode())))) {
            IntentWrapper intent = this.currentState.getIntentSource();
            ExtrasWriter restoreWrites = new ExtrasWriter(intent, new BundleWrapper(null));
            saveLocaleExtras(restoreWrites);

            Intent androidIntent = intent.getIntent();
            Search search = (Search) androidIntent.getSerializableExtra("EXTRA_SEARCH_PARAMETERS");
            // Set on the intent before relaunch so the restarted screen receives the reset flag.
            androidIntent.putExtra("ITINERARY_RESET_FILTER", true);

            if (search != null) {
                search.refreshPlaces();
            }

            SearchResultsCache.getInstance(context).expireAll();
            navigator.finish();
            navigator.startIntent(androidIntent);
        }
    }

    private static void saveLocaleExtras(ExtrasWriter writer) {
        writer.putExtra("EXTRA_USER_CURRENCY", LocaleAwareFormatter.getCurrencyCode());
        writer.putExtra("EXTRA_USER_LANGUAGE", LocaleAwareFormatter.getLanguageCode());
        writer.putExtra("EXTRA_USER_BILLING_COUNTRY", LocaleAwareFormatter.getCountryCode());
    }
}

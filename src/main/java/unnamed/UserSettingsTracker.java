/*
 * Finishes the activity when the user's currency, language or billing country changed while it was
 * away. onCreate opens a reader over the saved state and the intent. onRestoreState writes the
 * three current codes into the bundle and reopens the reader over it, and onStop compares the
 * stored codes with the current ones. onCreate must run first, because the other two methods use
 * the reader it creates.
 */
package unnamed;

import net.brasaro.android.LocaleAwareFormatter;
import net.brasaro.android.activity.ExtrasReader;
import net.brasaro.android.activity.ExtrasWriter;
import net.brasaro.android.utility.ActivityNavigator;

public final class UserSettingsTracker extends EmptyActivityCallbacks {

    private ExtrasReader activityState;
    private final ActivityNavigator settingsStore;

    public UserSettingsTracker(ActivityNavigator settingsStore) {
        this.settingsStore = settingsStore;
    }

    @Override
    public final void onCreate(BundleWrapper savedInstanceState, IntentWrapper intent) {
        activityState = new ExtrasReader(savedInstanceState, intent);
    }

    @Override
    public final void onRestoreState(BundleWrapper outState) {
        ExtrasWriter newActivityState = new ExtrasWriter(activityState.getIntentSource(), outState);

        newActivityState.putExtra("EXTRA_USER_CURRENCY", LocaleAwareFormatter.getCurrencyCode());
        newActivityState.putExtra("EXTRA_USER_LANGUAGE", LocaleAwareFormatter.getLanguageCode());
        newActivityState.putExtra("EXTRA_USER_BILLING_COUNTRY", LocaleAwareFormatter.getCountryCode());

        // Reopening the reader over the bundle just written lets onStop see the codes stored here.
        activityState = new ExtrasReader(outState, activityState.getIntentSource());
    }

    @Override
    public final void onStop() {
        ExtrasReader store = activityState;
        String storedCurrency = store.getStringExtra("EXTRA_USER_CURRENCY");
        String storedBillingCountry = store.getStringExtra("EXTRA_USER_BILLING_COUNTRY");
        String storedLanguage = store.getStringExtra("EXTRA_USER_LANGUAGE");
        // A missing stored code never counts as a change. A stored GBP against a current EUR sets
        // currencyFailed.
        boolean currencyFailed = storedCurrency != null && !storedCurrency.equals(LocaleAwareFormatter.getCurrencyCode());
        boolean languageFailed = storedLanguage != null && !storedLanguage.equals(LocaleAwareFormatter.getLanguageCode());
        boolean countryFailed = storedBillingCountry != null && !storedBillingCountry.equals(LocaleAwareFormatter.getCountryCode());

        if (currencyFailed || languageFailed || countryFailed) {
            settingsStore.finish();
        }
    }
}

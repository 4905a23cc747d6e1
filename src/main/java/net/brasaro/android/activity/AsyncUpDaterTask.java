package net.brasaro.android.activity;

import android.os.AsyncTask;

import com.google.analytics.tracking.android.o;

import net.brasaro.android.LocaleAwareFormatter;
import net.brasaro.android.analytics.AccessibilityState;
import net.brasaro.android.analytics.AnalyticsHelper;
import net.brasaro.android.api.PlaceTables;
import net.brasaro.android.api.model.Place;
import net.brasaro.android.ui.dialog.LanguageUpdatingDialog;

/**
 * Switches the app to the language chosen in the settings. The place names of that language are
 * prepared in the background first; the language is applied only when they are ready, and a
 * failure (no room for the new table) shows the no-space dialog instead. A task cancelled because
 * the screen went away marks the settings for another run when the screen is back.
 */
final class AsyncUpDaterTask extends AsyncTask<String, Void, Boolean> {

    private final SettingsActivity activity;
    private String language;

    AsyncUpDaterTask(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.getDialogLifecycle().onShow(LanguageUpdatingDialog.key);
    }

    @Override
    protected Boolean doInBackground(String... languages) {
        language = languages[0];
        return PlaceTables.ensurePlaceTable(language);
    }

    @Override
    protected void onPostExecute(Boolean ready) {
        activity.getDialogLifecycle().onDismiss(LanguageUpdatingDialog.key);
        SettingsActivity.needsRefresh = false;
        if (ready) {
            LocaleAwareFormatter.setLanguageCode(language);
            // Places already read carry the old language's names; later look-ups read the new table.
            Place.clearCache2();
            AnalyticsHelper.setTrackerDimensions(o.a(activity).a(),
                    new AccessibilityState(activity).isAccessibilityEnabled());
            activity.languageChanged = true;
            activity.reloadSettings();
        } else {
            activity.showDialog(SettingsActivity.DIALOG_LANGUAGE_NOSPACE_ID);
        }
    }

    @Override
    protected void onCancelled() {
        // The screen has paused, so its dialogs cannot be changed now; the next run on resume
        // dismisses the progress dialog.
        SettingsActivity.needsRefresh = true;
    }
}

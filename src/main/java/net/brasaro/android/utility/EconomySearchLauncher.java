/*
 * Starts the search screen for a Search only when its cabin is already economy; otherwise it asks
 * the dialog lifecycle to show the cabin-class-change dialog. Both launch paths attach two derived
 * searches. One has anytime dates and the economy cabin; the other keeps the original dates with
 * the economy cabin.
 */
package net.brasaro.android.utility;

import android.app.Activity;
import android.content.Intent;

import net.brasaro.android.activity.RealSearchActivity;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.ui.dialog.CabinClassChangeDialog;
import net.brasaro.android.ui.dialog.DialogLifecycle;

import unnamed.BundleWrapper;
import unnamed.MultiWindowStack;

public final class EconomySearchLauncher {
    private Activity activity;
    private Search search;
    private Intent returnIntent;
    private final IntentFactory intentFactory;
    private MultiWindowStack launcher;
    private final AnytimeEconomySearchFactory searchFactory;

    public EconomySearchLauncher(Activity activity, Search search, Intent returnIntent, IntentFactory intentFactory, MultiWindowStack launcher) {
        this(activity, search, returnIntent, intentFactory, launcher, new AnytimeEconomySearchFactory());

    }

    private EconomySearchLauncher(Activity activity, Search search, Intent returnIntent, IntentFactory intentFactory, MultiWindowStack launcher, AnytimeEconomySearchFactory searchFactory) {
        this.activity = activity;
        this.search = search;
        this.returnIntent = returnIntent;
        this.intentFactory = intentFactory;
        this.launcher = launcher;
        this.searchFactory = searchFactory;
    }

    public final void launchSearch(DialogLifecycle manager) {
        if (search.getCabinClass() == Search.CabinClass.Economy) {
            Intent intent = IntentFactory.createIntent(activity, RealSearchActivity.class);
            // The return intent rides along under EXTRA_BACK_TO_ITINERARIES.
            intent.putExtra("EXTRA_BACK_TO_ITINERARIES", returnIntent);
            intent.putExtra("EXTRA_SEARCH_FROM_EXTERNAL_SOURCE", searchFactory.withAnytimeDates(search));
            intent.putExtra("EXTRA_TIMELINE_SEARCH_NON_FLEXIBLE_DATES", searchFactory.withEconomyCabin(search));
            // setFlags replaces any flags set earlier with CLEAR_TOP alone.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The intent is handed to the MultiWindowStack before the new activity starts and the
            // current one finishes.
            launcher.addIntent(intent);
            activity.startActivity(intent);
            activity.finish();
        } else {
            manager.onShow(CabinClassChangeDialog.key);
        }
    }

    /**
     * The launcher parameter shadows the field, so this.launcher below is the MultiWindowStack and
     * launcher is the Activity passed in. The cabin class is not checked on this path.
     */
    public final void launchWithExtras(Activity launcher, BundleWrapper extras) {
        extras.putSerializable("EXTRA_SEARCH_FROM_EXTERNAL_SOURCE", searchFactory.withAnytimeDates(search));
        extras.putSerializable("EXTRA_TIMELINE_SEARCH_NON_FLEXIBLE_DATES", searchFactory.withEconomyCabin(search));
        this.launcher.openWithBundle(launcher, extras.getBundle());
    }
}

package unnamed;

import net.brasaro.android.activity.multiwindow.SearchResultsLauncher;
import net.brasaro.android.utility.ActivityNavigator;

/**
 * The launcher trampoline's only work: when the activity is created it opens (or restores) the
 * search window for the launching intent and finishes, so the trampoline never shows.
 */
public final class SearchLaunchPresenter extends EmptyActivityCallbacks {
    private final ActivityNavigator navigator;
    private final SearchResultsLauncher launcher;

    public SearchLaunchPresenter(ActivityNavigator navigator, SearchResultsLauncher launcher) {
        this.navigator = navigator;
        this.launcher = launcher;
    }

    @Override
    public final void onCreate(BundleWrapper savedInstanceState, IntentWrapper startingIntent) {
        launcher.handleIntent(startingIntent.getIntent(), false);
        navigator.finish();
    }
}

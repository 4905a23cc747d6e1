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
        // The tabs screen asks for a window by its index (MultiWindowStack.openAt/reopenAt); with
        // back navigation to the tabs allowed, the window opened records the one it came from.
        android.content.Intent intent = startingIntent.getIntent();
        boolean fromTabs = intent.getBooleanExtra("EXTRA_MULTIWINDOW_ALLOW_BACK_NAVIGATION_TO_MULTIWINDOW", false);
        if (intent.hasExtra("EXTRA_STACK_INDEX")) {
            launcher.openResultAt(intent.getIntExtra("EXTRA_STACK_INDEX", 0), fromTabs);
        } else {
            launcher.handleIntent(intent, fromTabs);
        }
        navigator.finish();
    }
}

/*
 * Routes an incoming intent to a window in the multi-window stack. It launches a search window
 * when a search is available and opens a plain window otherwise. The constructor fixes the stack,
 * activity, dismiss callback and a fallback search, and all later calls read them.
 */
package net.brasaro.android.activity.multiwindow;

import android.app.Activity;
import android.content.Intent;

import net.brasaro.android.api.model.Search;

import unnamed.MultiWindowStack;

public final class SearchResultsLauncher {
    private final MultiWindowStack navigator;
    private final Activity activity;
    private final WindowDismissCallback multiWindowSupport;
    private final Search search;

    public SearchResultsLauncher(MultiWindowStack navigator, 
    		Activity activity, 
    		WindowDismissCallback multiWindowSupport, 
    		Search search)
    {
        this.navigator = navigator;
        this.activity = activity;
        this.multiWindowSupport = multiWindowSupport;
        this.search = search;
    }

    /**
     * A search in the intent's "EXTRA_SEARCH_PARAMETERS" extra always wins. Without it, a window
     * that cannot be dismissed gets a plain window even when a stored search exists. The stored
     * search is used only when dismissal is possible and it is non-null. Launches forward the
     * intent's extras.
     */
    public final void handleIntent(Intent intent, boolean openInNewWindow) {
        Search searchFromIntent = (Search) intent.getSerializableExtra("EXTRA_SEARCH_PARAMETERS");
        if (searchFromIntent != null) {
            navigator.launchWindow(activity, searchFromIntent, openInNewWindow, intent.getExtras());
		} else if (!multiWindowSupport.canDismiss()) {
			navigator.openWindow(activity, openInNewWindow);
        } else if (search == null) {
            navigator.openWindow(activity, openInNewWindow);
        } else {
            navigator.launchWindow(activity, search, openInNewWindow, intent.getExtras());
        }
    }
	
	/**
	 * Switches the stack to the window at the given position.
	 */
	public final void openResultAt(int position, boolean openInNewWindow) {
		navigator.switchToWindow(activity, position, openInNewWindow);
	}
}

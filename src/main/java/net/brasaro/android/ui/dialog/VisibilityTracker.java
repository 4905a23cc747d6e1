/*
 * Tracks whether dialogs may be shown: the flag goes false when state restore begins, and true
 * again when the restore finishes or onStop arrives. DialogManager skips showing while the flag is
 * false.
 */
package net.brasaro.android.ui.dialog;

import com.solvito.util.Logger;

import unnamed.BundleWrapper;
import unnamed.EmptyActivityCallbacks;

public class VisibilityTracker extends EmptyActivityCallbacks {
    @SuppressWarnings("UnusedDeclaration")
    private static final String TAG = Logger.buildTag("skyscanner", VisibilityTracker.class);

    /**
     * Starts true, so showing works before any callback arrives.
     */
    private boolean visible = true;

    public final boolean isVisible() {
        return visible;
    }

    @Override
    public final void onRestoreState(BundleWrapper outState) {
        visible = false;
    }

    @Override
    public final void onRestoreFinished(BundleWrapper outState) {
        visible = true;
    }

    @Override
    public final void onStop() {
        visible = true;
    }
}

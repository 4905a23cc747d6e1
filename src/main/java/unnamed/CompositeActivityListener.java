/*
 * Fans every ActivityListener callback out to an ordered list of listeners, which the
 * StateListener methods onStart, onComplete and onFail edit. Plain callbacks reach every listener
 * in list order; onBackPressedHandled, onOptionsItemSelected and onKeyDown stop at the first
 * listener that returns true; the two menu callbacks call every listener and return true if any
 * did. Listeners must not be added or removed while a dispatch is running, because the ArrayList
 * iterator would then throw ConcurrentModificationException on its next step.
 */
package unnamed;

import android.content.res.Configuration;
import android.view.KeyEvent;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CompositeActivityListener implements StateListener, ActivityListener {
    /**
     * Dispatch order is list order. Example: onComplete(A), onComplete(B), onStart(C) gives C, A,
     * B, so C receives each callback first and is asked first in the first-true-stops callbacks.
     */
    private final List<ActivityListener> listeners = new ArrayList();

    @Override
    public final void onStart(ActivityListener listener) {
        // Inserting at index 0 shifts the existing entries; nothing checks for duplicates, so a
        // listener added twice is called twice.
        this.listeners.add(0, listener);
    }

    @Override
    public final void onComplete(ActivityListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public final void onFail(ActivityListener listener) {
        // Removes only the first matching entry by equals; a listener registered twice stays once,
        // and removing an unknown listener leaves the list unchanged.
        this.listeners.remove(listener);
    }

    @Override
    public final void onCreate(BundleWrapper savedInstanceState, IntentWrapper startingIntent) {
        // Each listener gets the same savedInstanceState and startingIntent; an exception from one
        // listener ends the loop, so later listeners miss the call.
        for (ActivityListener listener : this.listeners) {
            listener.onCreate(savedInstanceState, startingIntent);
        }
    }

    @Override
    public final void onStart() {
        Iterator listener = this.listeners.iterator();

        while (listener.hasNext()) {
            ((ActivityListener) listener.next()).onStart();
        }

    }

    @Override
    public final void onSaveState(BundleWrapper output) {
        Iterator listener = this.listeners.iterator();

        while (listener.hasNext()) {
            ((ActivityListener) listener.next()).onSaveState(output);
        }

    }

    @Override
    public final void onPause() {
        Iterator listener = this.listeners.iterator();

        while (listener.hasNext()) {
            ((ActivityListener) listener.next()).onPause();
        }

    }

    @Override
    public final void onStop() {
        Iterator listener = this.listeners.iterator();

        while (listener.hasNext()) {
            ((ActivityListener) listener.next()).onStop();
        }

    }

    @Override
    public final void onResume() {
        Iterator listener = this.listeners.iterator();

        while (listener.hasNext()) {
            ((ActivityListener) listener.next()).onResume();
        }

    }

    @Override
    public final void onSaveStateFinished(BundleWrapper output) {
        Iterator listener = this.listeners.iterator();

        while (listener.hasNext()) {
            ((ActivityListener) listener.next()).onSaveStateFinished(output);
        }

    }

    @Override
    public final void onBackPressed() {
        Iterator listener = this.listeners.iterator();

        // Every listener sees the back press here; onBackPressedHandled is the separate call that
        // asks whether one consumed it.
        while (listener.hasNext()) {
            ((ActivityListener) listener.next()).onBackPressed();
        }

    }

    @Override
    public final void onDestroy() {
        Iterator listener = this.listeners.iterator();

        while (listener.hasNext()) {
            ((ActivityListener) listener.next()).onDestroy();
        }

    }

    @Override
    public final void onRestart() {
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            ActivityListener listener = (ActivityListener) iterator.next();
            listener.onRestart();
        }

    }

    @Override
    public final void onRestoreState(BundleWrapper wrapper) {
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            ActivityListener listener = (ActivityListener) iterator.next();
            listener.onRestoreState(wrapper);
        }

    }

    @Override
    public final void onRestoreFinished(BundleWrapper wrapper) {
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            ActivityListener listener = (ActivityListener) iterator.next();
            listener.onRestoreFinished(wrapper);
        }

    }

    @Override
    public final void onConfigurationChanged(Configuration config) {
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            ActivityListener listener = (ActivityListener) iterator.next();
            listener.onConfigurationChanged(config);
        }

    }

    @Override
    public final void onEnterBackground() {
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            ActivityListener listener = (ActivityListener) iterator.next();
            listener.onEnterBackground();
        }

    }

    @Override
    public final void onLeaveBackground() {
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            ActivityListener listener = (ActivityListener) iterator.next();
            listener.onLeaveBackground();
        }

    }

    @Override
    public final boolean onBackPressedHandled() {
        Iterator iterator = this.listeners.iterator();

        // Returns true at the first listener that reports handling the back press and asks none
        // after it; an empty list, or all listeners returning false, yields false.
        ActivityListener listener;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            listener = (ActivityListener) iterator.next();
        } while (!listener.onBackPressedHandled());

        return true;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        boolean isOptions = false;

        for (ActivityListener listener : this.listeners) {
            // The listener call sits left of || so it runs even after isOptions is already true;
            // with the operands swapped, every listener after the first true one would be skipped.
            // Example: results false, true, false call all three and return true.
            isOptions = listener.onPrepareOptionsMenu(menu) || isOptions;
        }

        return isOptions;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        Iterator iterator = this.listeners.iterator();

        // Same first-true-stops walk as onBackPressedHandled: once one listener claims the item,
        // later listeners are never offered it.
        ActivityListener listener;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            listener = (ActivityListener) iterator.next();
        } while (!listener.onOptionsItemSelected(item));

        return true;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        Iterator iterator = this.listeners.iterator();

        // Stops at the first listener that consumes the key; false means no listener did, for an
        // empty list too.
        ActivityListener listener;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            listener = (ActivityListener) iterator.next();
        } while (!listener.onKeyDown(keyCode, event));

        return true;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, IntentWrapper data) {
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            ActivityListener listener = (ActivityListener) iterator.next();
            // Every listener receives the result regardless of requestCode, so each must filter
            // the codes it owns.
            listener.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public final void onDetach() {
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            ActivityListener listener = (ActivityListener) iterator.next();
            listener.onDetach();
        }

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        boolean isOptions = false;

        for (ActivityListener listener : this.listeners) {
            // Same non-short-circuit order as onPrepareOptionsMenu, so every listener gets to add
            // its items to the menu.
            isOptions = listener.onCreateOptionsMenu(menu) || isOptions;
        }

        return isOptions;
    }

    @Override
    public final void onLowMemory() {
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            ActivityListener listener = (ActivityListener) iterator.next();
            listener.onLowMemory();
        }

    }
}

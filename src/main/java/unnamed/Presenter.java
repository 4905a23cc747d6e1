/*
 * Base class whose ActivityListener callbacks all have empty bodies, so a subclass overrides only
 * the ones it needs. Every boolean callback returns false, so back presses, menu calls and key
 * events are reported as not handled unless a subclass says otherwise. It holds no state.
 */
package unnamed;

import android.content.res.Configuration;
import android.view.KeyEvent;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * No-op ActivityListener like EmptyActivityCallbacks, except that onEnterBackground and
 * onLeaveBackground (the up action) can be overridden.
 */
public abstract class Presenter implements ActivityListener {
    @Override public void onCreate(BundleWrapper savedInstanceState, IntentWrapper startingIntent) { }
    @Override public void onStart() { }
    @Override public void onPause() { }
    @Override public void onResume() { }
    @Override public void onRestoreState(BundleWrapper state) { }
    @Override public void onRestart() { }
    @Override public void onRestoreFinished(BundleWrapper state) { }
    @Override public void onStop() { }
    @Override public void onSaveState(BundleWrapper output) { }
    @Override public void onSaveStateFinished(BundleWrapper output) { }
    @Override public void onEnterBackground() { }
    @Override public void onLeaveBackground() { }
    @Override public void onDestroy() { }
    @Override public void onBackPressed() { }
    /**
     * Returning false reports the back press as not consumed by this listener.
     */
    @Override public boolean onBackPressedHandled() { return false; }
    /**
     * These menu and key callbacks claim nothing; a subclass that handles one overrides it and
     * returns its own result.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) { return false; }
    @Override public boolean onPrepareOptionsMenu(Menu menu) { return false; }
    @Override public boolean onOptionsItemSelected(MenuItem item) { return false; }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) { return false; }
    @Override public void onActivityResult(int requestCode, int resultCode, IntentWrapper data) { }
    @Override public void onConfigurationChanged(Configuration config) { }
    @Override public void onDetach() { }
    @Override public void onLowMemory() { }
}

/*
 * Implements the listener callbacks as no-ops, so a subclass overrides only the events it needs;
 * each boolean callback returns false.
 */
package unnamed;

import android.content.res.Configuration;
import android.view.KeyEvent;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class EmptyActivityCallbacks implements ActivityListener {

	/**
	 * The three menu callbacks return false and touch neither the menu nor the item.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
	}

	@Override
	public void onCreate(BundleWrapper savedState, IntentWrapper intent) {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onRestoreState(BundleWrapper savedState) {
	}

	@Override
	public void onRestoreFinished(BundleWrapper savedState) {
	}

	@Override
	public void onSaveState(BundleWrapper savedState) {
	}

	@Override
	public void onSaveStateFinished(BundleWrapper savedState) {
	}

	/**
	 * These two are final, so subclasses cannot hook entering or leaving the background; both stay
	 * no-ops.
	 */
	@Override
	public final void onEnterBackground() {
	}

	@Override
	public final void onLeaveBackground() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	/**
	 * Returns false for every key code without looking at the event.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onBackPressedHandled() {
		return false;
	}

	@Override
	public void onBackPressed() {
	}

	/**
	 * Ignores the result, whatever request or result code arrives.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final IntentWrapper data) {
	}

    @Override
    public void onDetach() {

    }

    @Override
    public void onLowMemory() {
    }


}

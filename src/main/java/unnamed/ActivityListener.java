/*
 * Defines the lifecycle, state, menu, key and result callbacks that CompositeActivityListener fans
 * out to its registered listeners, with bundles and intents passed as BundleWrapper and
 * IntentWrapper.
 */
package unnamed;

import android.content.res.Configuration;
import android.view.KeyEvent;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public interface ActivityListener {
    void onCreate(BundleWrapper savedInstanceState, IntentWrapper startingIntent);

    void onStart();

    void onPause();

    void onResume();

    void onRestoreState(BundleWrapper state);

    void onRestart();

    void onRestoreFinished(BundleWrapper state);

    void onStop();

    void onSaveState(BundleWrapper output);

    void onSaveStateFinished(BundleWrapper output);

    void onEnterBackground();

    void onLeaveBackground();

    void onDestroy();

    void onBackPressed();

    /**
     * Unlike onBackPressed, the composite stops at the first listener returning true here, so a
     * true result keeps later listeners from seeing the back press.
     */
    boolean onBackPressedHandled();

    boolean onCreateOptionsMenu(Menu menu);

    boolean onPrepareOptionsMenu(Menu menu);

    boolean onOptionsItemSelected(MenuItem item);

    boolean onKeyDown(int keyCode, KeyEvent event);

    void onActivityResult(int requestCode, int resultCode, IntentWrapper data);

    void onConfigurationChanged(Configuration config);

    void onDetach();

    void onLowMemory();
}

/*
 * Base activity that runs its lifecycle through a composite of presenters. onCreate registers an
 * app-context presenter, an ads presenter when shouldShowAdverts allows, and an activity
 * presenter; subclasses add theirs through getStateListener. Each platform callback then calls one
 * composite hook, and the menu, key and back callbacks let the composite claim the event before
 * the platform default. Dialogs go through a registry built from the fragment manager, the
 * composite and a resolver chain.
 */
package net.brasaro.android.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.solvito.android.ui.activity.SolvitoFragmentActivity;

import net.brasaro.android.ads.AdStatusListener;
import net.brasaro.android.ads.AdsManager;
import net.brasaro.android.ui.dialog.DialogInfoProvider;
import net.brasaro.android.ui.dialog.DialogLifecycle;
import net.brasaro.android.ui.dialog.DialogRegistry;
import net.brasaro.android.ui.dialog.DialogResolverChain;
import net.brasaro.android.ui.dialog.SocialFeatureDisabledDialog;

import unnamed.ActivityPresenter;
import unnamed.AdsPresenter;
import unnamed.AppContextPresenter;
import unnamed.BundleWrapper;
import unnamed.CompositeActivityListener;
import unnamed.IntentWrapper;
import unnamed.StateListener;

public class SkyscannerFragmentActivity
        extends SolvitoFragmentActivity
        implements AdStatusListener {
    private final CompositeActivityListener compositeListener = new CompositeActivityListener();
    private final DialogResolverChain dialogResolver = new DialogResolverChain();
    /**
     * Field initialisers run in order, so compositeListener and dialogResolver already exist when
     * the registry receives them.
     */
    private final DialogLifecycle dialogLifecycle = DialogRegistry.create(getSupportFragmentManager(), compositeListener, dialogResolver);

    protected final DialogLifecycle getDialogLifecycle() {
        return dialogLifecycle;
    }

    /**
     * Providers added here join the chain the dialog registry resolves dialogs through.
     */
    public final void addDialogInfoProvider(DialogInfoProvider provider) {
        dialogResolver.addResolver(provider);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A subclass that registers a presenter before calling this onCreate has it added before
        // these.
        compositeListener.onComplete(new AppContextPresenter(getApplicationContext()));
        if (shouldShowAdverts()) {
            compositeListener.onComplete(new AdsPresenter(AdsManager.getInstance(), this));
        }
        compositeListener.onComplete(new ActivityPresenter(this));
        super.onCreate(savedInstanceState);
        // Afterwards the composite's onSaveState hook receives the saved state, which is null on a
        // first launch.
        compositeListener.onSaveState(new BundleWrapper(savedInstanceState));
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        // The composite sees the saved state and launching intent after the base initialisation
        // and before the three subclass hooks, which run in this order.
        compositeListener.onCreate(new BundleWrapper(savedInstanceState), new IntentWrapper(getIntent()));
        restoreState(savedInstanceState);
        initState(savedInstanceState);
        initialiseState(savedInstanceState);
    }

    // Other names subclasses give the initialize and loadActivityViews hooks; each runs where an
    // override of those methods would run its own code after super.
    protected void restoreState(Bundle savedInstanceState) {
    }

    protected void initState(Bundle savedInstanceState) {
    }

    protected void initialiseState(Bundle savedInstanceState) {
    }

    protected void initViews() {
    }

    protected void setupViews() {
    }

    protected void setupContentView() {
    }

    @Override
    protected void loadActivityViews() {
        // The three view hooks follow the base view loading, and the composite's onStart hook runs
        // last; a subclass override that works after super does so after that hook.
        super.loadActivityViews();
        initViews();
        setupViews();
        setupContentView();
        compositeListener.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, reaches the composite after the platform
        // handling.
        compositeListener.onActivityResult(requestCode, resultCode, new IntentWrapper(data));
    }

    @Override
    protected void onStart() {
        // Each platform callback below calls one composite hook, whose name often differs: onStart
        // calls onPause here.
        super.onStart();
        compositeListener.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume calls the composite's onStop hook; the analytics task is then built afresh and
        // skipped if null.
        compositeListener.onStop();
        Runnable analyticsTask = createAnalyticsTask();
        if (analyticsTask != null) {
            analyticsTask.run();
        }
    }

    /**
     * A screen's own page-view task, run on every resume; none by default.
     */
    protected Runnable createAnalyticsTask() {
        return null;
    }

    /**
     * Screens that never show adverts return false, and the ads presenter is then not registered.
     */
    protected boolean shouldShowAdverts() {
        return true;
    }

    /**
     * The name the screen is tracked under.
     */
    protected String getScreenName() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onPause() {
        // onPause calls the composite's onBackPressed hook.
        super.onPause();
        compositeListener.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // When the composite reports the press handled, the platform back behaviour is skipped.
        if (!compositeListener.onBackPressedHandled()) {
            super.onBackPressed();
        }
    }

    @Override
    public Runnable getUpAction() {
        // The up action navigates nothing itself; it fires the composite's onLeaveBackground hook,
        // which BackPressHandler and MultiWindowMenuHandler turn into a back press.
        return new Runnable() {
            @Override
            public void run() {
                compositeListener.onLeaveBackground();
            }
        };
    }


    @Override
    protected void onStop() {
        super.onStop();
        // onStop calls the onDestroy hook.
        compositeListener.onDestroy();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // onPostResume calls the onResume hook.
        compositeListener.onResume();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate calls onSaveStateFinished with the saved state.
        compositeListener.onSaveStateFinished(new BundleWrapper(savedInstanceState));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onDestroy calls the onRestart hook.
        compositeListener.onRestart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onSaveInstanceState calls onRestoreState with the outgoing bundle;
        // MultiWindowMenuHandler saves the stack there.
        compositeListener.onRestoreState(new BundleWrapper(outState));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onRestoreInstanceState calls onRestoreFinished.
        compositeListener.onRestoreFinished(new BundleWrapper(savedInstanceState));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        compositeListener.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart calls onEnterBackground.
        compositeListener.onEnterBackground();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The composite is asked first; the platform handler runs only if it returns false.
        return compositeListener.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return compositeListener.onPrepareOptionsMenu(menu) || super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return compositeListener.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Unlike the callbacks above, both the platform and the composite always run here, and
        // true from either is returned.
        boolean handled = super.onCreateOptionsMenu(menu);
        handled |= compositeListener.onCreateOptionsMenu(menu);
        return handled;
    }

    public final StateListener getStateListener() {
        return compositeListener;
    }

    @Override
    public void finish() {
        super.finish();
        // finish calls the onDetach hook after the platform finish.
        compositeListener.onDetach();
    }

    @Override
    public final void onReady() {
        // The ad status ready signal calls the composite's onLowMemory hook.
        compositeListener.onLowMemory();
    }

    @Override
    public final void onFailed() {
        // A failed ad status shows the social-feature-disabled dialog through the registry.
        dialogLifecycle.onShow(SocialFeatureDisabledDialog.key);
    }
}

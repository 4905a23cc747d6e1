package com.solvito.android.ui.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Fragment-based counterpart of SolvitoBaseActivity; it reuses that class's static action bar
 * configuration through setupActionBar and handleHomeItem.
 */
public abstract class SolvitoFragmentActivity  extends SherlockFragmentActivity implements UpActionProvider
{
    private boolean viewsLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Reset flag
        this.viewsLoaded = false;

        initialize(savedInstanceState);
        loadActivityViews();

        // Throws when an override of loadActivityViews did not call super.
        if (!this.viewsLoaded)
        {
            throw new IllegalStateException("Activity did not call through to super.loadActivityViews()");
        }
    }

    /**
     * Method used for basic initialization, primarily so that subclasses
     * can share the expensive work of doing so between other methods
     * which should be completed soon after.
     * <p>
     * Examples: <code>Bundle</code> arguments, caching {@link View} references
     *  </p>
     *
     * @param savedInstanceState
     *            the saved state of this activity from any time before it
     *            was last destroyed <strong>(may be <code>null</code>)</strong>
     */
    protected void initialize(
            Bundle savedInstanceState)
    {
        // Do nothing by default
    }

    /**
     * Called automatically in
     * {@link #onCreate(Bundle)}.
     * <p><i>
     * Subclasses <strong>must</strong> call through to this implementation.
     * </i></p>
     * <p>
     * Applies the default values to the action bar.
     * </p>
     */
    protected void loadActivityViews()
    { 
        this.viewsLoaded = true;
        
        // Unlike SolvitoBaseActivity, each subclass chooses icon or logo through
        // isActionBarHomeEnabled.
        SolvitoBaseActivity.setupActionBar(this, getSupportActionBar(), isActionBarHomeEnabled(), getActionBarTitle());
    }

    /**
     * Not final here, so subclasses may replace the default back navigation.
     */
    @Override
    public Runnable getUpAction()
    {
        final SolvitoFragmentActivity activity = this;
        return new Runnable()
        {
            @Override
            public final void run()
            {
                activity.onBackPressed();
            }
        };
    }

    /**
     * Handles the home item of the action bar, falling back to the default
     * handling for other items.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Passes getHomeFallback as the callback; when it returns null, the static fallback set on
        // SolvitoBaseActivity runs instead.
        return SolvitoBaseActivity.handleHomeItem(item, getHomeFallback(), this) ? true : super.onOptionsItemSelected(item);
    }

    // region Methods for overriding

    /**
     * Determines whether the action bar shows the home icon instead of the logo.
     * 
     * @return <code>true</code> if the home icon should be displayed
     */
    protected boolean isActionBarHomeEnabled()
    {
    	// Returning false shows the logo instead.
    	return true;
    }
    
    /**
     * Returns the title of this activity for the action bar, or <code>null</code>
     * to leave the title unchanged.
     *
     * @return the title of this activity
     */
    protected String getActionBarTitle()
    {
        return null;
    }

    /**
     * Returns the callback run when the home item is selected, before the home activity
     * is started. Returns <code>null</code> by default.
     */
    protected Runnable getHomeFallback()
    {
        return null;
    }
    // endregion
}

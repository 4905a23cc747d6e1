package com.solvito.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.solvito.util.Logger;

import net.brasaro.android.R;

/**
 * Library implementation of {@link SherlockActivity} which provides some
 * extra functionality not available in the vanilla SDK activity.
 */
public abstract class SolvitoBaseActivity extends SherlockActivity implements UpActionProvider
{
    private static String logTag = Logger.buildTag("kkui", SolvitoBaseActivity.class);

    /**
     * -1 means unset; setupActionBar then leaves the bar's icon or logo as it is.
     */
    private static int homeIconRes = -1;
    private static int logoRes = -1;
    /**
     * These statics apply to every activity that uses setupActionBar or handleHomeItem, including
     * SolvitoFragmentActivity.
     */
    private static Class homeActivityClass = null;
    private static Intent homeIntent = null;
    private static boolean homeAsUp = false;

    /**
     * Runs on home selection only when no callback is given and home-as-up is off.
     */
    private static Runnable onHomeFallback;

    private boolean viewsLoaded;

    public static void setDefaultHomeIcon()
    {
        SolvitoBaseActivity.homeIconRes = R.drawable.skyscanner_actionbar_home_icon;
    }

    public static void setLogoResource(
            int resourceId)
    {
        logoRes = resourceId;
    }

    public static void setHomeActivity(
            Class activityCls)
    {
        homeActivityClass = activityCls;
    }

    public static void enableHomeAsUp()
    {
        homeAsUp = true;
    }

    public static void setHomeFallback(Runnable action)
    {
        onHomeFallback = action;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Reset flag
        this.viewsLoaded = false;

        // initialize runs before loadActivityViews so the views can use what it prepared.
        initialize(savedInstanceState);
        loadActivityViews();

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
        // Do nothing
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
        SolvitoBaseActivity.this.viewsLoaded = true;
        // Always passes showIcon true here, so the home icon is shown, never the logo.
        setupActionBar(this, getSupportActionBar(), true, getActionBarTitle());
    }

    /**
     * Handles the home item of the action bar, falling back to the default
     * handling for other items.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // No per-activity callback here, so the static home fallback runs if one is set.
        if (handleHomeItem(item, null, this))
        {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // region Methods for overriding

    /**
     * Returns the title of this activity for the action bar, or <code>null</code>
     * to leave the title unchanged.
     *
     * @return the title of this activity
     */
    protected String getActionBarTitle()
    {
        // null leaves the bar's title unchanged.
        return null;
    }
    // endregion

    @Override
    public final Runnable getUpAction()
    {
        final SolvitoBaseActivity activity = this;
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
     * Performs the initial and essential set up of the specified ActionBar instance.
     *
     * @param activity
     *            the activity hosting the given bar
     * @param bar
     *            the ActionBar to set up
     * @param showIcon
     *            whether the home icon is shown instead of the logo
     * @param title
     *            if non-null, this will be set as the bar's title
     */
    public static void setupActionBar(
            Object activity,
            ActionBar bar,
            boolean showIcon,
            String title)
    {
        // A null bar is ignored without error.
        if (bar != null)
        {
            if (showIcon)
            {
                // The icon or logo is applied only when configured; the logo display flag is
                // switched either way.
                if (homeIconRes != -1)
                {
                    bar.setIcon(homeIconRes);
                }
                bar.setDisplayUseLogoEnabled(false);
            }
            else
            {
                if (logoRes != -1)
                {
                    bar.setLogo(logoRes);
                }
                bar.setDisplayUseLogoEnabled(true);
            }

            // The configured home activity never gets an up or home button.
            boolean isHome = homeActivityClass != null && homeActivityClass.isInstance(activity);

            // Home-as-up shows the up affordance; otherwise the home icon is only made clickable.
            if (homeAsUp && !isHome)
            {
                bar.setDisplayHomeAsUpEnabled(true);
            }
            else if (!isHome)
            {
                bar.setHomeButtonEnabled(true);
            }

            if (title != null)
            {
                bar.setTitle(title);
            }
        }
    }

    /**
     * Checks whether the given {@link MenuItem} is the action bar's home item and, if so,
     * handles it.
     * <p>
     * In home-as-up mode the context's up action is run. Otherwise the given callback
     * (or the static fallback) is run and the home activity is started.
     * </p>
     *
     * @param menuItem
     *            the {@link MenuItem} instance to check the ID of
     * @param callback
     *            the Runnable to invoke back in the parent
     * @param context
     * 			      the context
     *
     * @return <code>true</code> if this was the home item and was handled
     */
    public static boolean handleHomeItem(
            final MenuItem menuItem,
            final Runnable callback,
            Context context)
    {
        switch (menuItem.getItemId())
        {
            case android.R.id.home:
            {
                // In home-as-up mode the fallback and home intent are skipped; false is returned
                // if the context supplies no up action, so the caller's default handling runs.
                if (homeAsUp)
                {
                    if (context instanceof UpActionProvider)
                    {
                        Runnable action = ((UpActionProvider)context).getUpAction();
                        if (action != null)
                        {
                            action.run();
                            return true;
                        }
                    }

                    return false;
                }

                // An explicit callback takes precedence over the static fallback; either one runs
                // before the home activity starts.
                if (callback != null)
                {
                    callback.run();
                }
                else if (onHomeFallback != null)
                {
                    onHomeFallback.run();
                }

                Intent i = null;
                // A preset homeIntent is used as it is, without CLEAR_TOP.
                if (homeIntent != null)
                {
                    i = homeIntent;
                }
                else if (homeActivityClass != null)
                {
                    i = new Intent(context, homeActivityClass);
                    // CLEAR_TOP returns to an existing home instance in the back stack instead of
                    // stacking a new one.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }

                if (i == null)
                {
                    // With no home target, false is returned even though a callback may already
                    // have run.
                    return false;
                }

                context.startActivity(i);
                return true;

            }
            default:
            {
                // Every other item is left to the caller.
                return false;
            }
        }
    }
}

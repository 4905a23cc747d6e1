/*
 * Presenter that links an activity to the multi-window stack. It adds an always-shown menu item
 * whose title and icon carry the window count; a tap saves screenshots and opens the multi-window
 * screen after a short delay. Back presses are offered to the stack until onLeaveBackground
 * removes this activity's intent and sets exitConfirmed, so the back press it then issues reaches
 * the activity. The stored item is refreshed in the onStop hook, and the stack saves its state in
 * onRestoreState.
 */
package net.brasaro.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import net.brasaro.android.R;
import net.brasaro.android.activity.multiwindow.MultiWindowActivity;
import net.brasaro.android.api.AnalyticsEvents;
import net.brasaro.android.api.delegates.Action0;
import net.brasaro.android.ui.multiwindow.CountBadgeDrawable;
import net.brasaro.android.ui.multiwindow.ScreenshotHelper;

import unnamed.BundleWrapper;
import unnamed.MultiWindowStack;
import unnamed.Presenter;

public final class MultiWindowMenuHandler extends Presenter {
    private final Activity activity;
    private final MultiWindowStack multiWindowState;

    /**
     * Once true, onBackPressedHandled returns false without consulting the stack.
     */
    private boolean exitConfirmed;

    /**
     * Kept from onCreateOptionsMenu so the onStop hook can refresh it; while null, updateMenuItem
     * does nothing.
     */
    private MenuItem menuItem = null;
    /**
     * Optional action run on each menu tap before the delayed launch; may be null.
     */
    final Action0 listener;

    public MultiWindowMenuHandler(Activity activity, MultiWindowStack multiWindowState) {
        this(activity, multiWindowState, null);
    }

    public MultiWindowMenuHandler(Activity activity, MultiWindowStack multiWindowState, Action0 listener) {
        this.activity = activity;
        this.multiWindowState = multiWindowState;
        this.exitConfirmed = false;
        this.listener = listener;
    }

    @Override
    public final void onRestoreState(BundleWrapper outState) {
        multiWindowState.saveState();
    }

    @Override
    public final void onStop() {
        multiWindowState.discardIntent(activity.getIntent());
        updateMenuItem(menuItem);
    }

    /**
     * The title takes its count from the injected stack, the icon from the shared instance:
     * exactly one window gives the plain icon, and any other count, say 3, gives a badge drawn
     * with that number.
     */
    private void updateMenuItem(MenuItem item) {
        if (item != null) {
            int numItems = multiWindowState.getCount();
            item.setTitle(activity.getString(R.string.multiple_windows_overflow_search, numItems));
            Activity context = activity;
            int windowCount = MultiWindowStack.getInstance().getCount();
            Drawable drawable;
            if (windowCount == 1) {
                drawable = context.getResources().getDrawable(R.drawable.ic_menu_multiwindows_all_screens_add_normal);
            } else {
                Resources actualResources = context.getResources();
                drawable = CountBadgeDrawable.create(actualResources,
                        BitmapFactoryInstrumentation.decodeResource(actualResources, R.drawable.ic_menu_multiwindows),
                        context,
                        windowCount);
            }
            item.setIcon(drawable);
            // Re-enables the item that the tap handler disabled.
            item.setEnabled(true);
        }
    }

    @Override
    public final boolean onBackPressedHandled() {
        return !this.exitConfirmed ? multiWindowState.handleBack(activity.getIntent(), activity) : false;
    }

    @Override
    public final void onLeaveBackground() {
        // Removing the intent and setting exitConfirmed first makes the following back press skip
        // the stack in onBackPressedHandled.
        multiWindowState.removeIntent(activity.getIntent());
        exitConfirmed = true;
        activity.onBackPressed();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        final Activity activity = this.activity;
        final MenuItem item = menu.add(Menu.NONE, R.id.menuitem_multiwindows, 1, activity.getString(R.string.multiple_windows_overflow_search, multiWindowState.getCount()));
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                AnalyticsEvents.trackEvent("MultiWindowsView");
                if (listener != null) {
                    listener.call();
                }
                // Runs 150 ms later on the main looper: screenshots are saved under the stack's
                // current top index, then the multi-window screen starts.
                new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ScreenshotHelper helper = new ScreenshotHelper();
                        int index = MultiWindowStack.getInstance().getTopIndex();
                        helper.saveScreenshots(activity, index);
                        Intent intent = new Intent(activity, MultiWindowActivity.class);
                        activity.startActivity(intent);
                    }
                }, 150);
                // Stays disabled until updateMenuItem runs again, so further taps do nothing
                // meanwhile.
                item.setEnabled(false);
                return true;
            }
        });
        menuItem = item;
        updateMenuItem(menuItem);
        return true;
    }
}

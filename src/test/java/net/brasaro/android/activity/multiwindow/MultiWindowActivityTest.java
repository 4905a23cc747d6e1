/*
 * Robolectric tests for the multi-window tabs screen reached from the search form's menu.
 * `openTabs` invokes the form's windows item, moves the form through pause, stop and save-state,
 * and builds the tabs screen from the started intent. `follow` walks the started intents through
 * the launcher trampoline until it reaches a home form that stays open. The main looper is idled
 * after each step so posted work and animations can run. The test shares the singleton
 * `MultiWindowStack`, clears it first, and checks its count and top index as windows are added,
 * switched to, closed and capped at eight.
 */
package net.brasaro.android.activity.multiwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.internal.view.menu.MenuItemImpl;

import java.util.concurrent.TimeUnit;

import net.brasaro.android.R;
import net.brasaro.android.activity.RealSearchActivity;
import net.brasaro.android.activity.SearchActivity;
import net.brasaro.android.activity.SearchActivityTest;
import net.brasaro.android.activity.SkyscannerFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import unnamed.MultiWindowStack;

/** Multi-window tabs: the form's window item, the tabs screen, and the windows it opens and closes. */
@RunWith(RobolectricTestRunner.class)
public class MultiWindowActivityTest {

    /**
     * Follows the screens the activity starts, as Android would, through the launcher trampoline, to the
     * home form they end on.
     */
    public static ActivityController<RealSearchActivity> follow(Activity from) {
        // Begins with the intent the given activity started last. Every pass of the loop builds
        // one screen and moves on to the intent that screen started.
        Intent next = shadowOf(from).getNextStartedActivity();
        while (true) {
            // The launcher trampoline only forwards to another screen, so it is built and its own
            // next intent taken.
            if (next.getComponent().getClassName().equals(SearchActivity.class.getName())) {
                next = shadowOf(Robolectric.buildActivity(SearchActivity.class, next).setup().get()).getNextStartedActivity();
                continue;
            }
            ActivityController<RealSearchActivity> form = Robolectric.buildActivity(RealSearchActivity.class, next).setup();
            // A form that finishes during setup has redirected elsewhere, so the walk goes on with
            // the intent it started.
            if (!form.get().isFinishing()) {
                return form;
            }
            next = shadowOf(form.get()).getNextStartedActivity();
        }
    }

    /** Taps the screen's windows item: the screen goes to the background under the tabs screen it starts. */
    private static MultiWindowActivity openTabs(ActivityController<? extends SkyscannerFragmentActivity> screen) {
        // The menu is built by hand and filled by the screen itself, so the windows item exists
        // without an action bar.
        MenuBuilder menu = new MenuBuilder(screen.get());
        screen.get().onCreateOptionsMenu(menu);
        ((MenuItemImpl) menu.findItem(R.id.menuitem_multiwindows)).invoke();
        // The item's work runs on the main looper, so it is idled before the started intent is
        // read.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent tabs = shadowOf(screen.get()).getNextStartedActivity();
        // Moving the screen through pause, stop and save-state puts it in the background, as
        // Android does when the tabs screen covers it.
        screen.pause().stop().saveInstanceState(new Bundle());
        // `visible()` shows the tabs screen as it would be on a device. The one-second idle then
        // lets its opening work finish before any views are read.
        MultiWindowActivity activity = Robolectric.buildActivity(MultiWindowActivity.class, tabs).setup().visible().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity;
    }

    private static MenuItemImpl addWindowItem(MultiWindowActivity tabs) {
        MenuBuilder menu = new MenuBuilder(tabs);
        tabs.onCreateOptionsMenu(menu);
        // Preparing the menu as well as creating it makes the add item's enabled state reflect the
        // current window count.
        tabs.onPrepareOptionsMenu(menu);
        return (MenuItemImpl) menu.findItem(R.id.menuitem_multiwindow_add_window);
    }

    private static ActivityController<RealSearchActivity> addWindow(MultiWindowActivity tabs) {
        addWindowItem(tabs).invoke();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return follow(tabs);
    }

    private static ViewGroup windows(MultiWindowActivity tabs) {
        // The scroll view's only child is the strip of windows. Its first and last children are
        // paddings, so child 1 is the first window and child 2 the second.
        return (ViewGroup) ((ViewGroup) tabs.findViewById(R.id.scroll_view)).getChildAt(0);
    }

    private static String text(Activity activity, int id) {
        // Swaps non-breaking spaces for plain ones so the expected strings can be written with
        // ordinary spaces.
        return ((TextView) activity.findViewById(id)).getText().toString().replace('\u00a0', ' ');
    }

    private static void pick(ActivityController<RealSearchActivity> form, long from, long to) {
        // Request codes 1 and 2 return the origin and the destination place to the form, just as
        // the place pickers would.
        form.get().onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("EXTRA_PLACE_ID", from));
        form.get().onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("EXTRA_PLACE_ID", to));
    }

    @Test
    public void tabsShowAddSwitchCloseAndRefuseANinthWindow() {
        ActivityController<RealSearchActivity> first = SearchActivityTest.startApp();
        MultiWindowStack stack = MultiWindowStack.getInstance();
        // Clearing the stack means the counts below start from this form's window alone.
        stack.clearAll();
        pick(first, 1004L, 1008L);

        MultiWindowActivity tabs = openTabs(first);
        assertEquals("Edinburgh (EDI) - Paris Charles de Gaulle (CDG)", text(tabs, R.id.search_summary_route));
        // One window plus the two paddings gives three children.
        assertEquals(3, windows(tabs).getChildCount()); // the window between two paddings

        // A new window opens a form of its own.
        ActivityController<RealSearchActivity> second = addWindow(tabs);
        assertEquals(2, stack.getCount());
        // The top index is zero-based, so 1 means the new, second window.
        assertEquals(1, stack.getTopIndex());
        pick(second, 1001L, 1011L);

        // Back to the first window: a tap centres it, a second tap opens it with its search.
        tabs = openTabs(second);
        assertEquals("London Heathrow (LHR) - New York John F. Kennedy (JFK)", text(tabs, R.id.search_summary_route));
        windows(tabs).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Edinburgh (EDI) - Paris Charles de Gaulle (CDG)", text(tabs, R.id.search_summary_route));
        windows(tabs).getChildAt(1).performClick();
        // The second tap's opening waits for a pre-draw pass, which a test never gets on its own,
        // so one is dispatched by hand.
        tabs.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ActivityController<RealSearchActivity> back = follow(tabs);
        assertEquals("Edinburgh (EDI)", text(back.get(), R.id.search_from_airport));
        assertEquals("Paris Charles de Gaulle (CDG)", text(back.get(), R.id.search_to_airport));
        assertEquals(0, stack.getTopIndex());

        // Closing the second window removes it.
        tabs = openTabs(back);
        // The second window is first centred by a tap, so its close control is the one to use.
        windows(tabs).getChildAt(2).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        windows(tabs).getChildAt(2).findViewWithTag("close").performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, stack.getCount());
        assertEquals(3, windows(tabs).getChildCount());

        // Eight windows at most.
        while (stack.getCount() < 8) {
            assertTrue(addWindowItem(tabs).isEnabled());
            tabs = openTabs(addWindow(tabs));
        }
        assertFalse(addWindowItem(tabs).isEnabled());
    }
}

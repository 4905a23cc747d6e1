/*
 * Tests the two prompts the home form can show on start: the rate prompt and the one-time widget
 * promo. For the rate prompt, launchedOnDays rewrites the launch statistics before each start, and
 * SearchActivityTest.startApp runs the launcher-to-form path. For the promo, the shared settings
 * flag is removed first, and a window focus change plus a main-looper idle brings the dialog up.
 * After a dialog is handled, the Robolectric dialog shadows are reset, so a later null check
 * proves that nothing new was shown.
 */
package net.brasaro.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import net.brasaro.android.AppSettings;
import net.brasaro.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The home form's prompts: the rate prompt (RateAppDialog) and the widget promo. */
@RunWith(RobolectricTestRunner.class)
public class RealSearchDialogsTest {
    /**
     * Milliseconds in one day, used to place the launch dates relative to now.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** Launch statistics as RateAppDialog keeps them: launched on earlier days, the last one yesterday. */
    private static void launchedOnDays(int days) {
        // Clearing first drops any other keys an earlier start wrote, so only these three values
        // are in the statistics.
        long now = System.currentTimeMillis();
        RuntimeEnvironment.getApplication().getSharedPreferences("RateAppDialogStats", Context.MODE_PRIVATE).edit().clear()
                .putInt("keyDaysLaunched", days).putLong("keyFirstLaunchDate", now - 30 * DAY)
                .putLong("keyLastLaunchDate", now - DAY).commit();
    }

    @Test
    public void ratePromptShowsOnTheFifthLaunchDayAndItsButtonsWork() {
        // Three earlier days, with this start as one more, stays under the prompt threshold, so no
        // alert dialog may exist.
        launchedOnDays(3);
        SearchActivityTest.startApp();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With four earlier days, this start makes the fifth launch day, and the prompt must be
        // showing.
        launchedOnDays(4);
        RealSearchActivity form = SearchActivityTest.startApp().get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // Neutral dismisses the prompt without starting any screen, which the null next-started
        // activity checks.
        prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(prompt.isShowing());
        assertNull(shadowOf(form).getNextStartedActivity());

        launchedOnDays(4);
        form = SearchActivityTest.startApp().get();
        // Positive opens the app's store page as a VIEW intent for this package.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=net.brasaro.android", store.getDataString());
        // Without this reset, getLatestAlertDialog would still return the prompt just used. The
        // next start does not rewrite the statistics, and it must show no prompt.
        ShadowAlertDialog.reset();
        SearchActivityTest.startApp();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void widgetPromoShowsOnceAndLinksToTheForum() {
        // A fresh install: the one-time flag lives in the settings that every test of this JVM shares.
        AppSettings.getRefreshedInstance().getContext().getSharedPreferences("SkyscannerPreferences", Context.MODE_PRIVATE)
                .edit().remove("showWidgetNewFeature").commit();
        RealSearchActivity form = SearchActivityTest.startApp().get();
        // The promo is triggered by the window gaining focus, and the idle runs what that posts to
        // the main looper.
        form.onWindowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        Dialog promo = ShadowDialog.getLatestDialog();
        assertTrue(promo.isShowing());
        // The link view both closes the promo and starts a VIEW intent.
        promo.findViewById(R.id.widget_new_feature_url).performClick();
        assertFalse(promo.isShowing());
        assertEquals(Intent.ACTION_VIEW, shadowOf(form).getNextStartedActivity().getAction());

        // After the reset, a second focus change on the same form must not create any dialog,
        // because the one-time flag is now spent.
        ShadowDialog.reset();
        form.onWindowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
    }
}

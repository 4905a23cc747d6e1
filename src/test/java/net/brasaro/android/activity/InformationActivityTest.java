/*
 * Tests the about screen. Its feedback button sends mail, and its debug menu can point the app at
 * another server. `clickDebugItem` builds the options menu the way Android does and taps the first
 * item whose title contains the words. The server test starts a second `LocalServer`, enters its
 * address in the manual-URL prompt, returns to the home form, and checks that the next search
 * reaches that server. The `finally` block resets both URL settings and stops the server.
 */
package net.brasaro.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.Window;
import android.widget.EditText;

import java.util.Arrays;

import localserver.LocalServer;

import net.brasaro.android.AppSettings;
import net.brasaro.android.R;
import net.brasaro.android.api.AppConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** The about screen and its debug menu, opened from the home form as its drawer does. */
@RunWith(RobolectricTestRunner.class)
public class InformationActivityTest {

    @Test
    public void feedbackButtonWritesToTheFeedbackAddress() {
        // Built without an intent, since the button needs no launch data.
        InformationActivity info = Robolectric.buildActivity(InformationActivity.class).setup().get();
        info.findViewById(R.id.info_email_button).performClick();
        Intent mail = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // `Arrays.toString` makes the recipient array comparable as one string.
        assertEquals("[feedback@mail.example]", Arrays.toString(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
    }

    @Test
    public void customBaseUrlSendsTheNextSearchThere() throws Exception {
        // Port 0 is passed, and the actual port is read back through `port()`.
        LocalServer other = LocalServer.start(0);
        try {
            ActivityController<RealSearchActivity> form = SettingsActivityTest.startForm();
            // The form is stopped while the about screen covers it, as when the drawer opens it.
            form.pause().stop();
            InformationActivity info = Robolectric.buildActivity(InformationActivity.class,
                    new Intent(form.get(), InformationActivity.class)).setup().get();
            clickDebugItem(info, "Server URL Manual");
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) prompt.findViewById(R.id.dialog_text)).setText("http://localhost:" + other.port());
            prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Going back and restarting the form lets it pick up the new base URL before the
            // search.
            info.onBackPressed();
            form.restart().resume();
            SettingsActivityTest.idle();

            // On failure the message lists what the second server did receive.
            assertTrue(other.requests().toString(), SettingsActivityTest.search(form.get(), other).toString().contains("GET /browse/1.0/"));
        } finally {
            // Both the debug setting and the active index go back to 0, so later tests use the
            // default server.
            AppSettings.getRefreshedInstance().setDebugBaseUrlIndex(0);
            AppConfiguration.setBaseUrlIndex(0);
            other.stop();
        }
    }

    /** Opens the screen's options menu, as Android builds it, and taps the debug item whose title holds the words. */
    public static void clickDebugItem(Activity activity, String words) {
        Menu menu = new RoboMenu(activity);
        // `onCreatePanelMenu` with the options panel feature fills the menu as the platform would,
        // including debug items.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        for (int i = 0; i < menu.size(); i++) {
            // The first item whose title contains the words is clicked; if none matches, the
            // method throws `AssertionError`.
            if (menu.getItem(i).getTitle().toString().contains(words)) {
                ((RoboMenuItem) menu.getItem(i)).click();
                return;
            }
        }
        throw new AssertionError("no menu item " + words);
    }
}

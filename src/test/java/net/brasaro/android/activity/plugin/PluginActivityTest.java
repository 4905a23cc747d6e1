/*
 * One Robolectric test for the debug menu's plugin list. It opens the list through the information
 * screen's debug item, toggles the first plugin's enabled box in its edit dialog, saves, and then
 * finishes and pauses the list. It then reads the remote config stored as JSON in shared
 * preferences to check that the flag flipped.
 */
package net.brasaro.android.activity.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import net.brasaro.android.R;
import net.brasaro.android.activity.InformationActivity;
import net.brasaro.android.activity.InformationActivityTest;
import net.brasaro.android.ads.DefaultAdTextProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The debug menu's plugin list writes a toggled tracker back into the stored remote config. */
@RunWith(RobolectricTestRunner.class)
public class PluginActivityTest {

    @Test
    public void toggledPluginIsSavedInTheStoredConfig() throws Exception {
        InformationActivity info = Robolectric.buildActivity(InformationActivity.class).setup().get();
        InformationActivityTest.clickDebugItem(info, "Update Plugins");
        ActivityController<PluginActivity> plugins = Robolectric.buildActivity(PluginActivity.class,
                shadowOf(info).getNextStartedActivity()).setup();
        // The flag is read before any change, so the test works whichever state the stored config
        // starts in.
        boolean before = newRelicEnabled();

        // The list is the first child of the activity's content view.
        ListView list = (ListView) ((ViewGroup) plugins.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("NewRelic", ((PluginCellView) list.getAdapter().getView(0, null, list)).getFeatureId());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The edit dialog appears only after the main looper runs the click's work.
        ShadowLooper.idleMainLooper();
        Dialog editor = ShadowDialog.getLatestDialog();
        CheckBox enabled = (CheckBox) editor.findViewById(R.id.dialog_plugin_enabled);
        assertEquals(before, enabled.isChecked());
        enabled.setChecked(!before);
        editor.findViewById(R.id.dialog_plugin_save).performClick();
        // The stored config is read only after the screen has finished and paused, the point by
        // which this test expects the save to be written.
        plugins.get().finish();
        plugins.pause();

        assertEquals(!before, newRelicEnabled());
    }

    /** The NewRelic flag in the remote config the app keeps in its preferences. */
    private static boolean newRelicEnabled() throws Exception {
        String stored = RuntimeEnvironment.getApplication()
                .getSharedPreferences(DefaultAdTextProvider.class.getName(), Context.MODE_PRIVATE)
                .getString("REMOTE_AD_CONFIGURATION_STORAGE", null);
        // The flag sits under `plugins`, then the feature id, then `default`, then `all`.
        JSONObject all = new JSONObject(stored).getJSONObject("plugins").getJSONObject("NewRelic").getJSONObject("default").getJSONObject("all");
        // The flag is stored as an integer. Only 1 counts as enabled; any other value reads as
        // disabled.
        return all.getInt("enabled") == 1;
    }
}

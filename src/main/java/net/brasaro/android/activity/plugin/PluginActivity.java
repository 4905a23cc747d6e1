/*
 * Lists the ad-tracker plugins from the tracker registry, lets the user toggle each one in an
 * editor dialog, and sends the amended configuration to the ads loader when the activity finishes.
 * A single PluginStore is shared by the list adapter, the item click listener and, through that
 * listener, the dialog. The store holds the registry's original options and the pending enabled
 * flags. Rows show the pending state, and onPause merges it back into a full copy of the originals
 * before serializing.
 */
package net.brasaro.android.activity.plugin;

import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brasaro.android.R;
import net.brasaro.android.activity.BackPressHandler;
import net.brasaro.android.activity.SkyscannerFragmentActivity;
import net.brasaro.android.ads.AdsManager;
import net.brasaro.android.api.AppConfiguration;

import org.json.JSONArray;

import unnamed.ConfigSource;
import unnamed.PluginConfigSerializer;
import unnamed.RequestOptions;
import unnamed.TrackerRegistry;

public class PluginActivity extends SkyscannerFragmentActivity {

    /**
     * The one instance that the adapter, click listener and editor dialog all read and write.
     */
    private final PluginStore store = new PluginStore();

    /**
     * Built in a field initializer at construction time, so the listener keeps the fragment
     * manager returned then and the same store the adapter later gets.
     */
    private final PluginItemClickListener itemClickListener = new PluginItemClickListener(
            getSupportFragmentManager(),
            this.store
    );

    @Override
    protected final String getActionBarTitle() {
        return "Plugin Activity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getStateListener().onComplete(new BackPressHandler(this));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected final void loadActivityViews() {
        super.loadActivityViews();

        final ConfigSource trackerRegistry = TrackerRegistry.getInstance();
        // The key list is pruned and sorted in place before the adapter receives it.
        List<String> plugins = trackerRegistry.getKeys();
        // "AdX" is hidden from the list outside debug builds. Its entry still goes into
        // originalPlugins, so it is serialized on save with its original settings.
        if (!AppConfiguration.debug) {
            plugins.remove("AdX");
        }
        Collections.sort(plugins);

        final HashMap<String, RequestOptions> entries = trackerRegistry.getEntries();
        // Clearing before copying stops entries from an earlier load from surviving a reload.
        store.originalPlugins.clear();
        store.originalPlugins.putAll(entries);

        final PluginListAdapter adapter = new PluginListAdapter(store);
        // The store needs the adapter so that setPluginEnabled can refresh the rows.
        store.setAdapter(adapter);
        adapter.setItems(plugins);

        final ListView contentView = new ListView(this);
        contentView.setSelector(R.drawable.list_selector_background);
        contentView.setAdapter(adapter);
        setContentView(contentView);

        contentView.setOnItemClickListener(this.itemClickListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Changes are sent only when the activity is finishing, such as after Save, and not on an
        // ordinary pause. Nothing is sent when no toggles differ from the originals.
        if (isFinishing()) {
            if (store.getPendingChanges().size() > 0) {
                JSONArray changes = null;
                final Map<String, Boolean> pendingChanges = store.getPendingChanges();
                if (pendingChanges.size() != 0) {
                    // Works on a copy so the store's originals stay untouched. Each pending
                    // feature is replaced by options with the new flag and the same params and
                    // store, and the full set is then serialized. Example: originals {A: on, B:
                    // off} with pending {B: true} serialize as {A: on, B: on}.
                    final HashMap<String, RequestOptions> plugins = new HashMap<String, RequestOptions>();
                    plugins.putAll(store.originalPlugins);

                    for (String feature : pendingChanges.keySet()) {
                        final RequestOptions original = plugins.get(feature);
                        final RequestOptions amended = RequestOptions.create(pendingChanges.get(feature), original.params, original.store);
                        plugins.put(feature, amended);
                    }
                    changes = PluginConfigSerializer.toJsonArray(plugins);
                }
                AdsManager.getInstance().getLoader().updatePlugins(changes);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final PluginActivity activity = this;
        // Save only finishes the activity, and the save itself happens in onPause once
        // isFinishing() is true.
        menu.add(Menu.NONE, R.id.plugin_save, 99, "Save")
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        activity.finish();
                        return true;
                    }
                });
        return true;
    }
}

/*
 * Shared state for the plugin screen. originalPlugins holds the registry's options, and
 * pendingChanges holds only the toggles that differ from them. The fields are package-private so
 * the activity and adapter read them directly, while changes go through setPluginEnabled.
 */
package net.brasaro.android.activity.plugin;

import java.util.HashMap;
import java.util.Map;

import unnamed.PluginConfigSerializer;
import unnamed.RequestOptions;

final class PluginStore {

    final Map<String, Boolean> pendingChanges = new HashMap<String, Boolean>();
    final Map<String, RequestOptions> originalPlugins = new HashMap<String, RequestOptions>();

    private final PluginConfigSerializer serializer = new PluginConfigSerializer();
    private PluginListAdapter adapter;

    public PluginStore() {
        // No-op.
    }

    public final void setAdapter(PluginListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * The feature must be in originalPlugins. Example: original enabled=true, so setting false
     * records {f: false}, and setting true afterwards removes the entry.
     */
    public final void setPluginEnabled(String feature, boolean enabled) {
        final RequestOptions original = originalPlugins.get(feature);
        if (original.enabled != enabled) {
            pendingChanges.put(feature, enabled);
        } else {
            pendingChanges.remove(feature);
        }
        // Refreshes rows once an adapter is attached.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns a copy, so callers cannot change the pending set through it.
     */
    public final Map<String, Boolean> getPendingChanges() {
        final Map<String,Boolean> changes = new HashMap<String, Boolean>();
        changes.putAll(pendingChanges);
        return changes;
    }
}

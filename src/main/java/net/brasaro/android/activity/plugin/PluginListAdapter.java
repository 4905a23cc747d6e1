/*
 * Adapter over feature names. Each row is bound to the original options, or to a copy carrying the
 * pending enabled flag when one exists, so unsaved toggles show in the list.
 */
package net.brasaro.android.activity.plugin;

import android.view.View;
import android.view.ViewGroup;

import unnamed.BaseListAdapter;
import unnamed.RequestOptions;

final class PluginListAdapter extends BaseListAdapter<String> {

	private final PluginStore store;

    public PluginListAdapter(PluginStore store) {
		this.store = store;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Recycles the row view when the list supplies one.
		PluginCellView cellView = (PluginCellView) convertView;
		if (cellView == null) {
			cellView = new PluginCellView(parent.getContext());
		}

        String feature = getItemAt(position);
		RequestOptions plugin = store.originalPlugins.get(feature);
		// Example: original enabled=false with pending {feature: true} binds a copy with
		// enabled=true and the same params and store.
		if (store.pendingChanges.containsKey(feature)) {
			plugin = RequestOptions.create(store.pendingChanges.get(feature), plugin.params, plugin.store);
		}

		cellView.bind(getItemAt(position), plugin);
		return cellView;
	}
}

/*
 * Opens the plugin editor for a tapped row. It reuses the dialog found under its tag or shows a
 * new one, then passes it the row's options, feature id and the shared store.
 */
package net.brasaro.android.activity.plugin;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

import unnamed.RequestOptions;

final class PluginItemClickListener implements AdapterView.OnItemClickListener {

	private final FragmentManager fragmentManager;
	private final PluginStore store;

    public PluginItemClickListener(FragmentManager fragmentManager, PluginStore store) {
		this.fragmentManager = fragmentManager;
        this.store = store;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps on any other kind of view are ignored.
		if (view instanceof PluginCellView) {
			final PluginCellView cell = (PluginCellView) view;
			final RequestOptions plugin = cell.getPlugin();
			final String featureId = cell.getFeatureId();

			PluginEditorDialog dialog = (PluginEditorDialog) fragmentManager.findFragmentByTag(PluginEditorDialog.TAG);
			if (dialog != null) {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.show(dialog);
				transaction.commit();
			} else {
				dialog = new PluginEditorDialog();
				dialog.show(fragmentManager, PluginEditorDialog.TAG);
			}
			// For a new dialog, show only commits a transaction, so these setters run before the
			// dialog's view is created and onViewCreated reads them.
			dialog.setPlugin(plugin);
			dialog.setFeatureId(featureId);
            dialog.setStore(store);
		}
	}
}

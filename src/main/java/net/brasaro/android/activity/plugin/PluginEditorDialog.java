/*
 * A dialog that toggles one plugin's enabled flag. The click listener supplies the feature id,
 * options and store through setters after calling show. onViewCreated then copies them into the
 * views. Save writes the checkbox value into the store, which refreshes the list, and dismisses
 * the dialog.
 */
package net.brasaro.android.activity.plugin;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.UUID;

import net.brasaro.android.R;

import unnamed.RequestOptions;

final class PluginEditorDialog extends DialogFragment {

	/**
	 * A random tag per process, used by the click listener to find an already added instance
	 * through the fragment manager.
	 */
	public static final String TAG = UUID.randomUUID().toString();

	private TextView featureIdView;
	private CheckBox enabledCheckBox;

	private String featureId;
	private RequestOptions plugin;

    private PluginStore store;

    @Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
		getDialog().setTitle("Plugin Editor");

		final View view = inflater.inflate(R.layout.dialog_fragment_plugin_editor, null);

		featureIdView = (TextView) view.findViewById(R.id.dialog_plugin_feature_id);
		enabledCheckBox = (CheckBox) view.findViewById(R.id.dialog_plugin_enabled);

		// Keeps this instance, and so its setter-supplied fields, across configuration changes,
		// because these values are not stored in fragment arguments.
		setRetainInstance(true);

        final PluginEditorDialog dialog = this;
		view.findViewById(R.id.dialog_plugin_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The store compares the value with the original, so choosing the original state
                // clears the pending entry instead of recording one.
                dialog.store.setPluginEnabled(dialog.featureId, dialog.enabledCheckBox.isChecked());
				dialog.getDialog().dismiss();
			}
		});

		return view;
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		featureIdView.setText(featureId);
		// The checkbox starts from the options passed in, which the adapter has already adjusted
		// for any pending toggle.
		enabledCheckBox.setChecked(plugin.enabled);
	}

	public final void setFeatureId(String featureId) {
		this.featureId = featureId;
	}

	public final void setPlugin(RequestOptions plugin) {
		this.plugin = plugin;
	}

    public final void setStore(PluginStore store) {
        this.store = store;
    }
}

/*
 * A list row that shows one plugin's name, its ON/OFF state and its params as text. bind stores
 * the feature id and options so the click listener can read them back through the Lombok getters
 * and hand them to the editor dialog.
 */
package net.brasaro.android.activity.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Set;

import lombok.Getter;

import net.brasaro.android.R;

import unnamed.RequestOptions;

final class PluginCellView extends FrameLayout {

	@Getter private String featureId;
	@Getter private RequestOptions plugin;

	private final TextView titleView;
	private final TextView enabledView;
	private final TextView metaDataView;

	public PluginCellView(Context context) {
		super(context);

		final LayoutInflater inflater = LayoutInflater.from(context);
		final View view = inflater.inflate(R.layout.plugin_cell_view, this);

		titleView = (TextView) view.findViewById(R.id.plugin_cell_view_title_value);
		enabledView = (TextView) view.findViewById(R.id.plugin_cell_view_is_enabled);
		metaDataView = (TextView) view.findViewById(R.id.plugin_cell_view_meta_data);
	}

	public final void bind(String feature, RequestOptions forPlugin) {

		featureId = feature;
		plugin = forPlugin;

		titleView.setText(feature);
		// The view's enabled state mirrors the flag as well as its text.
		enabledView.setText(plugin.enabled ? "ON" : "OFF");
		enabledView.setEnabled(plugin.enabled);

		// Example: params {id: 7} give "Configuration: \nkey: id\nvalue: 7\n", and empty params
		// give "Configuration: [ none set ]". Keys appear in the params key-set iteration order.
		final StringBuilder metaData = new StringBuilder();

		final Set<String> keys = plugin.params.keySet();
		metaData.append("Configuration: ");
		if (keys.size() > 0) {
			for (String key : keys) {
				metaData
						.append("\n")
						.append("key: ").append(key);
				metaData
						.append("\n")
						.append("value: ").append(plugin.params.get(key))
						.append("\n");
			}
		} else {
			metaData.append("[ none set ]");
		}
		metaDataView.setText(metaData.toString());
	}
}

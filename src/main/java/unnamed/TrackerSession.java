package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brasaro.android.api.delegates.Func0;

/**
 * The known plugins, each with its start-up action, checked against the options that the current
 * configuration (asked through the supplier on every call) gives for them. A plugin the
 * configuration does not mention is disabled.
 */
final class TrackerSession implements ConfigSource {

    private final HashMap<String, ContextAction> actions;
    private final Func0<RequestOptionsFinder> configuration;

    TrackerSession(HashMap<String, ContextAction> actions, Func0<RequestOptionsFinder> configuration) {
        this.actions = actions;
        this.configuration = configuration;
    }

    @Override
    public void initialize(Context context) {
        for (Map.Entry<String, ContextAction> plugin : actions.entrySet()) {
            RequestOptions options = getOptions(plugin.getKey());
            if (options.enabled) {
                plugin.getValue().handleContext(context, options);
            }
        }
    }

    @Override
    public boolean isEnabled(String key) {
        return getOptions(key).enabled;
    }

    @Override
    public boolean isPluginEnabled(String key) {
        return isEnabled(key);
    }

    @Override
    public List<String> getKeys() {
        return new ArrayList<String>(actions.keySet());
    }

    @Override
    public HashMap<String, RequestOptions> getEntries() {
        HashMap<String, RequestOptions> entries = new HashMap<String, RequestOptions>();
        for (String key : actions.keySet()) {
            entries.put(key, getOptions(key));
        }
        return entries;
    }

    private RequestOptions getOptions(String key) {
        RequestOptionsFinder finder = configuration.call();
        RequestOptions options = finder == null ? null : finder.findPlace(key);
        return options != null ? options : RequestOptions.create(false, null, actions.get(key));
    }
}

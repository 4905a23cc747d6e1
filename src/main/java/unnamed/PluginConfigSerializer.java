package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes plugin options in the form the remote configuration gives them: one entry per plugin,
 * {"key": {"default": {"all": {"enabled": 1, "param": "value", ...}}}}, so they apply on every
 * device and in every country.
 */
public final class PluginConfigSerializer {

    public PluginConfigSerializer() {
    }

    public static JSONArray toJsonArray(HashMap<String, RequestOptions> plugins) {
        JSONArray array = new JSONArray();
        for (Map.Entry<String, RequestOptions> plugin : plugins.entrySet()) {
            try {
                JSONObject options = new JSONObject();
                options.put("enabled", plugin.getValue().enabled ? 1 : 0);
                for (Map.Entry<String, String> param : plugin.getValue().params.entrySet()) {
                    options.put(param.getKey(), param.getValue());
                }
                JSONObject entry = new JSONObject();
                entry.put(plugin.getKey(), new JSONObject().put("default", new JSONObject().put("all", options)));
                array.put(entry);
            } catch (JSONException e) {
                // A key or value org.json cannot hold leaves that plugin out.
            }
        }
        return array;
    }
}

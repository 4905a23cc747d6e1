package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * The third-party tracker plugins ("NewRelic", "AdX") and whether the current configuration enables
 * them.
 */
public interface ConfigSource {
    /** Starts every enabled plugin. */
    void initialize(Context context);

    boolean isEnabled(String key);

    boolean isPluginEnabled(String key);

    List<String> getKeys();

    HashMap<String, RequestOptions> getEntries();
}

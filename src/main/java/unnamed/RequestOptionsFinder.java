package unnamed;

/**
 * Looks up the configured options of a plugin by its key, null when the plugin is not configured.
 */
public interface RequestOptionsFinder {
    RequestOptions findPlace(String key);
}

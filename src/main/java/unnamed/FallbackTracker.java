package unnamed;

/**
 * Gives the action to attach to plugin options read from the configuration.
 */
public interface FallbackTracker {
    ContextAction lookup(String key);
}

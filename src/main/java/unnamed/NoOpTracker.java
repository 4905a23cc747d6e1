package unnamed;

/**
 * Attaches the do-nothing action to every plugin read from the configuration.
 */
final class NoOpTracker implements FallbackTracker {
    @Override
    public ContextAction lookup(String key) {
        return RequestOptions.DEFAULT_STORE;
    }
}

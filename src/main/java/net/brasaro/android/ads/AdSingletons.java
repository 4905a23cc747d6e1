/*
 * Holds process-wide ad singletons built once at class load: a condition set over the AdProviders
 * list, and a default loader selector that uses it.
 */
package net.brasaro.android.ads;

public final class AdSingletons {
    private static final AdConditionSet registry;
    private static final AdLoaderSelector defaultSession;

    static {
        // The registry must exist first because the selector below receives it.
        registry = new AdConditionSet(AdProviders.getAdProviders());
        defaultSession =
                new AdLoaderSelector(
                registry,
                new NoOpAdLifecycle(),
                new AdSequenceFactory());
    }

    public static AdLoaderSelector getDefaultSession() {
        return defaultSession;
    }

    public static AdConditionSet getRegistry() {
        return registry;
    }

    /**
     * Lifecycle that does nothing: add ignores the slot and returns itself, start and stop do
     * nothing, and isActive always reports false.
     */
    private static final class NoOpAdLifecycle implements AdChain {
        @Override
        public AdChain add(final AdSlot view) {
            return this;
        }
        @Override
        public void stop() {
            //empty
        }
        @Override
        public void start() {
            //empty
        }
        @Override
        public boolean isActive() {
            return false;
        }
    }
}

package net.brasaro.android.api.executors;

/**
 * Options to pass when building a URL.
 */
public final class UrlOptions {

    /**
     * When false, JourneyExecutor adds refresh=true to the URL.
     */
    public final boolean useCache;

    public UrlOptions(boolean useCache) {
        this.useCache = useCache;
    }
}

/*
 * Process-wide holder of ad configuration. init builds the shared instance, wires storage,
 * downloader and parser into an AdConfigManager, and starts loading from the configured URL. A
 * successful load builds the text provider and fires the ready proxy, and a change notice fires
 * the failed proxy. Until init runs, getInstance returns null, and getTextProvider stays null
 * until the first load completes.
 */
package net.brasaro.android.ads;

import android.content.Context;

import java.io.IOException;

import net.brasaro.android.NumberFormatter;
import net.brasaro.android.api.ApiConfig;
import net.brasaro.android.api.AppConfiguration;
import net.brasaro.android.api.JsonApiConfig;
import net.brasaro.android.api.delegates.Action1Proxy;
import net.brasaro.android.utility.ConditionalStringDownloader;

import unnamed.AsyncJobRunner;
import unnamed.HttpConnectionFactory;
import unnamed.ServiceRegistry;

public final class AdsManager {
    private RemoteAdConfigStorage adStorage;
    private AdConfigManager loader;
    private AdTextProvider textProvider;
    private final Action1Proxy<Void> readyProxy = new Action1Proxy<Void>();
    private final Action1Proxy<Void> failedProxy = new Action1Proxy<Void>();
    private static AdsManager instance;

    public static AdsManager getInstance() {
        return instance;
    }

    public RemoteAdConfigStorage getStorage() {
        return adStorage;
    }

    public AdTextProvider getTextProvider() {
        return textProvider;
    }

    public AdConfigManager getLoader() {
        return loader;
    }

    public void registerListener(final AdStatusListener proxy) {
        // The failed proxy gets AdsReadyCallback, which calls onFailed, and the ready proxy gets
        // AdsFailedCallback, which calls onReady, so a loaded config reaches onReady and a changed
        // config reaches onFailed.
        failedProxy.setListener(new AdsReadyCallback(this, proxy));
        readyProxy.setListener(new AdsFailedCallback(this, proxy));
        // The loader is null only before init assigns it, so registering before then skips the
        // refresh.
        if (loader != null) {
            loader.refresh();
        }
    }

    /**
     * Creates the shared instance and starts loading the ad configuration.
     */
    public static void init(final Context context) {
        instance = new AdsManager();
        instance.adStorage = new RemoteAdConfigStore(context);
        instance.loader = new AdConfigManager(
                new DefaultResponseParser(),
                new ConditionalStringDownloader(new HttpConnectionFactory()),
                instance.adStorage,
                new AsyncJobRunner<Void, ApiConfig>(),
                new AdConfigListener() {
                    @Override
                    public void onAdConfigLoaded(final ApiConfig adConfig) {
                        // The text provider is replaced on every load, so callers see the newest
                        // config only once this callback has run.
                        instance.textProvider = new DefaultAdTextProvider(
                                adConfig,
                                new NumberFormatter()
                        );

                        instance.readyProxy.call(null);
                    }
                    @Override
                    public void onAdConfigChanged() {
                        instance.failedProxy.call(null);
                    }
        },
        ServiceRegistry.getSearchApi());
        // Loading starts last, after the storage and loader fields are assigned.
        instance.loader.loadConfig(AppConfiguration.getConfigUrl());
    }

    public void reset() {
        // Clears both listeners set by registerListener.
        failedProxy.setListener(null);
        readyProxy.setListener(null);
    }

    private static class DefaultResponseParser implements ResponseParser {
        private static final String TAG = com.solvito.util.Logger.buildTag("travelapp", DefaultResponseParser.class);

        @Override
        public ApiConfig parseResponse(final String result) {
            ApiConfig returnValue = null;

            try {
                returnValue = new JsonApiConfig(result);
            } catch (IOException exception) {
                // an unparseable response yields null
            }

            return returnValue;
        }
    }
}

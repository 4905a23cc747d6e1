/*
 * Keeps the remote ad configuration. The raw JSON text lives in RemoteAdConfigStorage, is parsed
 * by ResponseParser, and is applied by setting AppConfiguration.sessionFlag for the current
 * market. loadConfig seeds the URL and, when nothing is stored, the bundled config. refresh runs a
 * ConfigLoadTask through the task runner, which downloads at most once a day or re-parses the
 * stored text after a market change, and passes any result to the listener. updatePlugins rewrites
 * the stored plugins section and reapplies it.
 */
package net.brasaro.android.ads;

import com.solvito.util.Logger;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.brasaro.android.LocaleAwareFormatter;
import net.brasaro.android.api.ApiConfig;
import net.brasaro.android.api.AppConfiguration;
import net.brasaro.android.api.socialskyscanner.SocialLoginApi;

import unnamed.InputProcessor;
import unnamed.Job;

public final class AdConfigManager {
    private static final String LOG_TAG = Logger.buildTag("skyscanner", AdConfigManager.class);

    private final ResponseParser parser;
    private final AdConfigDownloader downloader;
    private final RemoteAdConfigStorage storage;
    private final InputProcessor<Void,ApiConfig> taskRunner;
    private final AdConfigListener listener;
    /**
     * Empty until applyConfig records a market, so ConfigLoadTask's market check differs until
     * then.
     */
    private String lastMarket = "";
    private final SocialLoginApi userSettings;
    /**
     * Raised in onPrepare and lowered in onPostExecute; refresh starts nothing while it is above
     * zero.
     */
    private int loadingCount;

    public AdConfigManager(
        ResponseParser parser,
        AdConfigDownloader downloader,
        RemoteAdConfigStorage storage,
        InputProcessor<Void,ApiConfig> taskRunner,
        AdConfigListener listener,
        SocialLoginApi userSettings
    ) {
        this.parser = parser;
        this.taskRunner = taskRunner;
        this.listener = listener;
        this.downloader = downloader;
        this.storage = storage;
        loadingCount = 0;
        this.userSettings = userSettings;
    }

    public void loadConfig(String rawConfigUrl) {
        // A stored URL is never replaced here; with RemoteAdConfigStore, setUrl also zeroes the
        // last-modified time, so the next refresh downloads.
        if (storage.getUrl() == null) {
            storage.setUrl(rawConfigUrl);
        }

        String parsable = storage.getStorage();
        // The bundled text is saved, so updatePlugins and later parses have stored text to work
        // on.
        if (parsable == null) {
            parsable = storage.getBundledConfig();
            storage.setStorage(parsable);
        }
        ApiConfig config = parser.parseResponse(parsable);
        applyConfig(config);

        listener.onAdConfigLoaded(config);
    }

    public void updatePlugins(JSONArray plugins) {
        String local = storage.getStorage();
        try {
            // Malformed stored JSON or a non-object plugin entry throws before setStorage, so
            // storage is left as it was.
            JSONObject raw = new JSONObject(local);

            if (raw.has("plugins")) {
                raw.remove("plugins");
            }

            // The stored plugins are replaced as a whole; other keys are kept. Each array entry
            // holds one plugin under its key, and the config is read by key.
            JSONObject pluginsByKey = new JSONObject();
            for (int i = 0; i < plugins.length(); i++) {
                JSONObject entry = plugins.getJSONObject(i);
                // For example [{"a":1},{"b":2}] becomes {"a":1,"b":2}; a key repeated in a later
                // entry overwrites the earlier value.
                String key = entry.keys().next();
                pluginsByKey.put(key, entry.get(key));
            }
            raw.put("plugins", pluginsByKey);

            local = raw.toString();
            storage.setStorage(local);

            ApiConfig config = parser.parseResponse(local);
            applyConfig(config);
            listener.onAdConfigLoaded(config);
        } catch (JSONException e) {
            // noop - no changes will be made
        }
    }

    private void applyConfig(ApiConfig config) {
        if (config != null) {
            AppConfiguration.sessionFlag = config.isSocialEnabled(LocaleAwareFormatter.getMarket());
            lastMarket = LocaleAwareFormatter.getMarket();
        }
    }

    public void refresh() {
        /* noop when we're already loading */
        if (loadingCount != 0) {
            return;
        }

        taskRunner.process(new ConfigLoadTask(), new Void[0]);
    }

    /**
     * onPrepare and onPostExecute bracket doInBackground. A null result, when nothing was due or
     * parsing failed, keeps the listener from being called.
     */
    final class ConfigLoadTask implements Job<Void,ApiConfig> {
        private AdConfigManager manager;

        public ConfigLoadTask() {
            manager = AdConfigManager.this;
        }

        public void onPrepare() {
            loadingCount++;
        }

        public ApiConfig doInBackground() {

            ApiConfig config = null;
            boolean shouldTouchLastModified = false;
            final long oneDayMilliseconds = 86400000;
            Date currentDate = new Date();

            // 86400000 ms is 24 hours, so a copy touched 23 hours ago is kept and one touched 25
            // hours ago is downloaded again.
            if (manager.storage.getLastModified().getTime() + oneDayMilliseconds < currentDate.getTime()) {
                StringDownloadResult result = manager.downloader.download(manager.storage.getLastModified(), manager.storage.getUrl());

                // Only text that parses to a config is stored and marks the copy fresh.
                if (result.status == StringDownloadResult.Status.Success) {
                    config = manager.parser.parseResponse(result.text);

                    if (config != null) {
                        shouldTouchLastModified = true;
                        manager.storage.setStorage(result.text);
                    }
                } else {
                    // NotModified moves only the timestamp; a Failure leaves it, so the next
                    // refresh retries.
                    if (result.status == StringDownloadResult.Status.NotModified) {
                        shouldTouchLastModified = true;
                    }
                }

                if (shouldTouchLastModified) {
                    manager.storage.touch();
                }

                // Without new text, the stored copy is re-parsed so the flag is still recomputed.
                if (config == null) {
                    config = manager.parser.parseResponse(manager.storage.getStorage());
                }
                // Read before applyConfig so onAdConfigChanged fires only when the flag goes from
                // true to false for a logged-in user.
                final boolean previousSessionFlag = AppConfiguration.sessionFlag;
                final boolean isLoggedIn = manager.userSettings.isLoggedIn();
                manager.applyConfig(config);
                if (previousSessionFlag && !AppConfiguration.sessionFlag && isLoggedIn) {
                    manager.listener.onAdConfigChanged();
                }
            }
            else if (!manager.lastMarket.equals(LocaleAwareFormatter.getMarket())) {
                String local = manager.storage.getStorage();
                config = manager.parser.parseResponse(local);
                final boolean previousSessionFlag = AppConfiguration.sessionFlag;
                final boolean isLoggedIn = manager.userSettings.isLoggedIn();
                manager.applyConfig(config);
                if (previousSessionFlag && !AppConfiguration.sessionFlag && isLoggedIn) {
                    manager.listener.onAdConfigChanged();
                }
            }
            return config;
        }

        public void onPostExecute(ApiConfig config) {
            if (config != null) {
                manager.listener.onAdConfigLoaded(config);
            }
            // Lowered whether or not a config came back, so later refreshes can run.
            manager.loadingCount--;
        }
    }
}

/*
 * Keeps the ad config in a private SharedPreferences file named after DefaultAdTextProvider, under
 * three keys for text, URL and last-modified time. The bundled default comes from the raw config
 * resource. Writes use commit, so each setter persists before returning.
 */
package net.brasaro.android.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvito.util.IoUtils;
import com.solvito.util.Logger;

import java.io.IOException;
import java.util.Date;

import net.brasaro.android.R;

class RemoteAdConfigStore implements RemoteAdConfigStorage {

    private static final String LOG_TAG = Logger.buildTag("skyscanner", RemoteAdConfigStore.class);

    private final SharedPreferences prefs;
    private final Context context;

    public RemoteAdConfigStore(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(DefaultAdTextProvider.class.getCanonicalName(), Context.MODE_PRIVATE);
    }

    public Date getLastModified() {
        // With no saved time this is the epoch, so the first refresh always finds the copy stale.
        return new Date(prefs.getLong("REMOTE_AD_CONFIGURATION_LAST_MODIFIED", 0));
    }

    public String getStorage() {
        return prefs.getString("REMOTE_AD_CONFIGURATION_STORAGE", null);
    }

    public String getUrl() {
        return prefs.getString("REMOTE_AD_CONFIGURATION_URL_KEY", null);
    }

    public String getBundledConfig() {
        String bundledConfig = null;

        try {
            // A read failure is swallowed and yields null.
            bundledConfig = IoUtils.readString(context.getResources().openRawResource(R.raw.config));
        } catch (IOException e) {
        }

        return bundledConfig;
    }

    public void setStorage(String storage) {
        prefs.edit().putString("REMOTE_AD_CONFIGURATION_STORAGE", storage).commit();
    }

    public void touch() {
        prefs.edit().putLong("REMOTE_AD_CONFIGURATION_LAST_MODIFIED", new Date().getTime()).commit();
    }

    public void setUrl(String apiUrl) {
        // Changing the URL zeroes the last-modified time in the same commit, so the next refresh
        // downloads from the new URL.
        prefs.edit().putString("REMOTE_AD_CONFIGURATION_URL_KEY", apiUrl).putLong("REMOTE_AD_CONFIGURATION_LAST_MODIFIED", 0).commit();
    }

}

/*
 * Persists config text, its URL and last-refresh time; supplies a bundled default.
 */
package net.brasaro.android.ads;

import java.util.Date;

public interface RemoteAdConfigStorage {
    Date getLastModified();
    String getStorage();
    void setUrl(String apiUrl);
    String getUrl();
    String getBundledConfig();
    void setStorage(String rawConfig);
    void touch();
}

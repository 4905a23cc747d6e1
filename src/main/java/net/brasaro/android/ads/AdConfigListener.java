/*
 * Receives each applied config, and notice when the session flag switches off.
 */
package net.brasaro.android.ads;

import net.brasaro.android.api.ApiConfig;

public interface AdConfigListener {
    void onAdConfigLoaded(ApiConfig config);
    void onAdConfigChanged();
}

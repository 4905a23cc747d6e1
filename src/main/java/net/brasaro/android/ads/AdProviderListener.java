/*
 * Callbacks through which an ad provider reports a failed or successful ad load.
 */
package net.brasaro.android.ads;

public interface AdProviderListener {
    void onAdFailed(final AdProvider provider);
    void onAdLoaded(final AdProvider provider);
}

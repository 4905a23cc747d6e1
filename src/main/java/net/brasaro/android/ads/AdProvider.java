/*
 * Contract for an ad source: enable check, listener registration, loading, and view creation at a
 * given size.
 */
package net.brasaro.android.ads;

import android.view.View;

public interface AdProvider {
    boolean isEnabled();
    void setListener(AdProviderListener listener);
    void load();
    View createView(AdSize size) throws FailedToCreateAdView;
    String getName();
}

/*
 * Action adapter that calls onReady on the wrapped status listener, whatever parameter it
 * receives; AdsManager attaches it to its ready proxy.
 */
package net.brasaro.android.ads;

import net.brasaro.android.api.delegates.Action1;

final class AdsFailedCallback implements Action1 {
    private AdsManager owner;
    private AdStatusListener proxy;

    AdsFailedCallback(final AdsManager ads, final AdStatusListener proxy) {
        this.owner = ads;
        this.proxy = proxy;
    }

    @Override
    public void call(final Object param) {
        proxy.onReady();
    }
}

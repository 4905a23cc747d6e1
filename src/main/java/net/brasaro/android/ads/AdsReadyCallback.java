/*
 * Action adapter that calls onFailed on the wrapped status listener, whatever parameter it
 * receives; AdsManager attaches it to its failed proxy.
 */
package net.brasaro.android.ads;

import net.brasaro.android.api.delegates.Action1;

final class AdsReadyCallback implements Action1 {
    private AdsManager owner;
    private AdStatusListener proxy;

    AdsReadyCallback(final AdsManager ads, final AdStatusListener proxy) {
        this.owner = ads;
        this.proxy = proxy;
    }

    @Override
    public void call(final Object param) {
        proxy.onFailed();
    }
}

/*
 * Status callbacks that AdsManager drives through its proxy callbacks.
 */
package net.brasaro.android.ads;

public interface AdStatusListener {
    void onReady();
    void onFailed();
}

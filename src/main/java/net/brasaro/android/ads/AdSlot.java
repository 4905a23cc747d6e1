/*
 * Pairs an ad provider with the container that shows it.
 */
package net.brasaro.android.ads;

public final class AdSlot {
    public final AdProvider ad;
    public final AdContainer container;

    public AdSlot(AdContainer container, AdProvider ad) {
        this.ad = ad;
        this.container = container;
    }
}

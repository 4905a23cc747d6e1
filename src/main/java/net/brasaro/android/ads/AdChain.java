/*
 * Ad slot sequence; add returns the chain itself so calls can be chained.
 */
package net.brasaro.android.ads;

public interface AdChain {
    AdChain add(AdSlot slot);

    void start();

    void stop();

    boolean isActive();
}

/*
 * Declares a single no-argument boolean query, isReady, for implementers.
 */
package net.brasaro.android.ads;

public interface AdReadiness {
    boolean isReady();
}

/*
 * Checked exception thrown by a provider's createView; AdSequenceRunner treats it as a failed ad.
 */
package net.brasaro.android.ads;

public class FailedToCreateAdView extends Exception {
    public FailedToCreateAdView() {
        super();
    }

    public FailedToCreateAdView(Throwable throwable) {
        super(throwable);
    }
}

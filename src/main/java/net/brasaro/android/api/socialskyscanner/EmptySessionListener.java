/*
 * A no-op LogoutListener for callers that need a listener but take no action when logout
 * completes.
 */
package net.brasaro.android.api.socialskyscanner;

public final class EmptySessionListener implements LogoutListener {

    @Override
    public final void onComplete() {
        //ignored
    }

}

/*
 * Ad container backed by a ViewGroup that sizes an ad slot from the screen, adds ad views as
 * children and clears them all on hide.
 */
package net.brasaro.android.ads;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public final class AdContainerView implements AdContainer {
    private final ViewGroup container;

    public AdContainerView(final ViewGroup container) {
        this.container = container;
    }

    @Override
    public final AdSize measure(final DisplayMetrics displayMetrics) {
        // Converts pixels to density-independent units and caps at 640; e.g. 1080 px at density
        // 3.0 gives 360, while 2560 px at density 2.0 gives 1280, capped to 640.
        int width = Math.round(displayMetrics.widthPixels / displayMetrics.density);
        width = width < 640 ? width : 640;
        return new AdSize(width, com.google.ads.ae.b.b());
    }

    @Override
    public final void setAdView(final View view) {
        // Both setAdView and display append a child, so repeated calls stack views until hide
        // removes them.
        this.container.addView(view);
    }

    @Override
    public void display(final View adView) {
        this.container.addView(adView);
    }

    @Override
    public void hide() {
        this.container.removeAllViews();
    }

    @Override
    public void show() {
        //empty
    }
}

/*
 * Adds ad views straight into a ViewGroup, asking for an ad as wide as the screen in dp and as
 * high as ae.b.b(). hide removes every child, spinner included, and show does nothing since
 * setAdView already added the view.
 */
package net.brasaro.android.ads;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public final class ScaledViewGroupAdContainer implements AdContainer {
    private ViewGroup container;

    public ScaledViewGroupAdContainer(ViewGroup container) {
        this.container = container;
    }

    public AdSize measure(DisplayMetrics displayMetrics) {
        // For example, 1080 pixels at density 3.0 gives a width of 360.
        return new AdSize(Math.round(displayMetrics.widthPixels / displayMetrics.density), com.google.ads.ae.b.b());
    }

    public void setAdView(View adView) {
        container.addView(adView);
    }

    public void display(View adView) {
        container.addView(adView);
    }

    public void hide() {
        container.removeAllViews();
    }

    public void show() { }
}

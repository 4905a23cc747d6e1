/*
 * Adds ad views straight into a ViewGroup at the size given by ae.b.a() and b(). setAdView and
 * display both append children, and hide removes them all, including any spinner. show does
 * nothing since the ad is already added.
 */
package net.brasaro.android.ads;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public final class ViewGroupAdContainer implements AdContainer {
    private ViewGroup container;

    public ViewGroupAdContainer(ViewGroup container) {
        this.container = container;
    }

    public AdSize measure(DisplayMetrics metrics) {
        return new AdSize(com.google.ads.ae.b.a(), com.google.ads.ae.b.b());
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

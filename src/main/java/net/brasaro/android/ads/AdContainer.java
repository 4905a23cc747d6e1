/*
 * Places an ad: measures it, holds it, shows a loading view, shows or hides it.
 */
package net.brasaro.android.ads;

import android.util.DisplayMetrics;
import android.view.View;

public interface AdContainer {
    AdSize measure(DisplayMetrics metrics);
    void hide();
    void setAdView(View adView);
    void show();
    void display(View adView);
}

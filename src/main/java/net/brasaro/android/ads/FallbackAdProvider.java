/*
 * The last-resort ad: a static banner layout, with a different image when
 * AppConfiguration.chineseBuild is set. It reports itself disabled and never calls a listener, so
 * AdSequenceRunner shows it at once without a spinner and never moves past it.
 */
package net.brasaro.android.ads;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import net.brasaro.android.R;
import net.brasaro.android.api.AppConfiguration;

public final class FallbackAdProvider implements AdProvider {
    private final Activity activity;

    public static FallbackAdProvider create(Activity activity) {
        return new FallbackAdProvider(activity);
    }

    public void load() {

    }

    public boolean isEnabled() {
        return false;
    }

    private FallbackAdProvider(Activity activity) {
        this.activity = activity;
    }

    public View createView(AdSize size) throws FailedToCreateAdView {
        // Inflated without a parent, so the caller's layout params decide its size; the requested
        // size is not used.
        View adView = LayoutInflater.from(activity).inflate(R.layout.ad_fallback_banner, null);

        if (AppConfiguration.chineseBuild) {
            ImageView fallbackImageView = (ImageView) adView.findViewById(R.id.fallback_imageview);
            fallbackImageView.setImageResource(R.drawable.ad_fallback_zh);
        }

        return adView;
    }

    public String getName() {
        return "Fallback";
    }

    public void setListener(AdProviderListener listener) {

    }
}

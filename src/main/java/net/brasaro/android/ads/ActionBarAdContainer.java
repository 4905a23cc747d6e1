/*
 * Places an ad inside the ActionBar as its custom view. setAdView only keeps the view; show or
 * display is what attaches one. display wraps the given view in a centred FrameLayout whose size
 * is com.google.ads.ae.b.a() by b() after dpToPx, while measure reports those same two values
 * unconverted.
 */
package net.brasaro.android.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.ActionBar;

import unnamed.DisplayUtils;

public final class ActionBarAdContainer implements AdContainer {
    /**
     * Shared by every instance; lets the custom view fill the action bar, centred.
     */
    private static final ActionBar.LayoutParams LAYOUT_PARAMS = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
    private final Context context;
    private final ActionBar actionBar;
    private View adView;

    public ActionBarAdContainer(ActionBar actionBar, Context context) {
        this.actionBar = actionBar;
        this.context = context;
    }

    public AdSize measure(DisplayMetrics metrics) {
        return new AdSize(com.google.ads.ae.b.a(), com.google.ads.ae.b.b());
    }

    public void setAdView(View adView) {
        this.adView = adView;
    }

    public void display(View adView) {
        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(DisplayUtils.dpToPx(com.google.ads.ae.b.a(), context), DisplayUtils.dpToPx(com.google.ads.ae.b.b(), context), Gravity.CENTER);

        FrameLayout containerView = new FrameLayout(context);
        containerView.addView(adView, adParams);
        show(containerView);
    }

    private void show(View v) {
        // ORing in DISPLAY_SHOW_CUSTOM keeps the bar's other display options while turning on the
        // custom view.
        actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(v, LAYOUT_PARAMS);
    }

    public void hide() {
    }

    public void show() {
        show(adView);
    }
}

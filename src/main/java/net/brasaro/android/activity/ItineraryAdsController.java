/*
 * Presenter that, unless ads are disabled, creates the ad banner in the itinerary results ad
 * container when its onStart hook runs. The banner gets the search the provider returns at that
 * moment, the provider's only call. setAdVisible then shows or hides that banner.
 */
package net.brasaro.android.activity;

import android.app.Activity;
import android.view.View;

import net.brasaro.android.R;
import net.brasaro.android.ads.AdChain;
import net.brasaro.android.ads.AdViewFactory;
import net.brasaro.android.ads.SearchAdController;
import net.brasaro.android.api.delegates.Func0;
import net.brasaro.android.api.model.Search;

import unnamed.Presenter;

public final class ItineraryAdsController extends Presenter {
    private final boolean adsDisabled;
    private final AdChain adParams;
    private final Func0<Search> searchProvider;
    private final Activity activity;
    private final AdViewFactory adFactory;

    /**
     * Assigned only in onStart with ads enabled, and null before that.
     */
    private SearchAdController adBanner;

    public ItineraryAdsController(boolean adsDisabled, AdChain adParams, Func0<Search> searchProvider, Activity activity, AdViewFactory adFactory) {
        this.adsDisabled = adsDisabled;
        this.adParams = adParams;
        this.searchProvider = searchProvider;
        this.activity = activity;
        this.adFactory = adFactory;
    }

    @Override
    public final void onStart() {
        if (!adsDisabled) {
            final View adContainerView = activity.findViewById(R.id.itinerary_results_ad_container);
            adBanner = adFactory.createAdView(activity, adContainerView, searchProvider.call(), adParams);
        }
    }

    /**
     * With ads enabled this must follow onStart, since the banner is created there.
     */
    public final void setAdVisible(boolean visible) {
        if (!adsDisabled) {
            adBanner.setVisible(visible);
        }
    }
}

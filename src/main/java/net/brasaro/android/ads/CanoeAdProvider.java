/*
 * Ad provider that sends a search ad request styled with app colours, with its text built from the
 * current search by AdsManager's text provider. createView builds the text and a new AdView, then
 * loads it. load repeats the request with the stored view and text, so it needs createView to have
 * run first. Results come back through d and a, which forward to the AdProviderListener if one is
 * set.
 */
package net.brasaro.android.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.ads.searchads.SearchAdRequest;

import net.brasaro.android.R;
import net.brasaro.android.api.model.Search;

import unnamed.ActivityAdQuerySource;
import unnamed.DeviceCapabilities;

public class CanoeAdProvider implements com.google.ads.c, AdProvider {

    private static final String TAG = com.solvito.util.Logger.buildTag("travelapp", CanoeAdProvider.class);

    /**
     * Chosen once at class load from the device's tablet check, so it stays fixed for the life of
     * the process.
     */
    private static final String AD_UNIT_ID = (DeviceCapabilities.getInstance().isTablet()) ? "0000000001" : "0000000002";

    private final AdRequestFactory requestBuilder;

    private final Search search;
    private final Activity activity;

    private AdView adView;
    private String adParams;
    private AdProviderListener listener;

    public static CanoeAdProvider create(final Activity activity, final Search search) {
        return new CanoeAdProvider(activity, search, AdRequestFactory.create(activity));
    }

    private CanoeAdProvider(
            final Activity activity,
            final Search search,
            final AdRequestFactory requestBuilder) {
        this.search = search;
        this.activity = activity;
        this.requestBuilder = requestBuilder;
    }

    @Override
    public final boolean isEnabled() {
        // Always enabled; no condition disables this provider.
        boolean returnValue = true;

        return returnValue;
    }

    @Override
    public void setListener(final AdProviderListener nullableListener) {
        this.listener = nullableListener;
    }

    @Override
    public void load() {
        loadAd(this.adView, this.adParams);
    }

    @Override
    public View createView(final AdSize size) throws FailedToCreateAdView {
        // Requires AdsManager.init to have run and the ad config to have loaded, because both the
        // instance and its text provider are dereferenced here.
        this.adParams = AdsManager.getInstance().getTextProvider().buildAdText(new ActivityAdQuerySource(this.activity), this.search);

        try {
            // Each call builds a new AdView and replaces the stored one; any construction failure
            // is rethrown as FailedToCreateAdView.
            this.adView = new AdView(this.activity, new com.google.ads.ae(size.width, size.height), "ms-app-pub-0000000000000000");
        } catch (Exception exception) {
            throw new FailedToCreateAdView(exception);
        }

        loadAd(this.adView, this.adParams);

        return this.adView;
    }

    @Override
    public final String getName() {
        return "Canoe";
    }

    private void loadAd(final AdView adView, final String canoeAds) {
        // The listener is attached before the request is sent, so results for this request come
        // back to this provider.
        adView.setAdListener(this);

        final SearchAdRequest request = new SearchAdRequest();

        final Context context = this.activity;
        request.a();
        request.b();
        request.a(SearchAdRequest.BorderType.SOLID);
        request.a(context.getResources().getColor(R.color.canoe_bg));
        request.b(context.getResources().getColor(R.color.canoe_header));
        request.c(context.getResources().getColor(R.color.canoe_description));
        request.d(context.getResources().getColor(R.color.canoe_anchor));
        request.e(context.getResources().getColor(R.color.canoe_border));

        request.b(AD_UNIT_ID);
        request.a(canoeAds);
        // Test-device handling is applied after all other settings, just before the request is
        // handed to the view.
        requestBuilder.applyTestDevices(request);

        adView.a(request);
    }

    @Override
    public final void d() {
        // Forwards to the listener, if one is set when the load completes.
        final AdProviderListener currentListener = this.listener;
        if (currentListener != null) {
            currentListener.onAdLoaded(this);
        }
    }

    @Override
    public final void a(final AdRequest.ErrorCode errorCode) {
        // The listener is copied to a local variable so the null check and the call use the same
        // reference even if setListener runs in between; the error code is not passed on.
        final AdProviderListener currentListener = this.listener;
        if (currentListener != null) {
            currentListener.onAdFailed(this);
        }
    }
}

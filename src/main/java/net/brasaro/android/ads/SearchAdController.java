/*
 * Shows an inline ad in a search screen. Whether ads may appear is decided once, when the
 * controller is built. The first visible call inflates the ViewStub, fills the chain with
 * DfpAdProvider, CanoeAdProvider and FallbackAdProvider slots and starts it. Later calls only
 * toggle the frame's visibility.
 */
package net.brasaro.android.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import net.brasaro.android.analytics.ScreenNames;
import net.brasaro.android.analytics.UserContext;
import net.brasaro.android.api.model.Search;

import unnamed.DisplayUtils;

public final class SearchAdController {
    private final Activity activity;
    private final ViewStub viewStub;
    private View adView = null;
    private final boolean canShow;
    private final Search search;
    private final UserContext userContext;
    private final AdChain chain;

    public SearchAdController(Activity activity, ViewStub viewStub, Search search, UserContext userContext, AdChain chain) {
        this.activity = activity;
        this.viewStub = viewStub;
        this.search = search;
        this.userContext = userContext;
        this.chain = chain;

        // Fixed for the controller's lifetime; later changes to suppression rules or display
        // settings do not affect it.
        canShow = !AdSingletons.getRegistry().shouldSuppress(activity, userContext) && !DisplayUtils.hidesInlineAds(activity);
    }

    public void setVisible(boolean visible) {
        if (visible && canShow) {
            // The stub is inflated once; later visible calls reuse the frame.
            if (adView == null) {
                ViewGroup viewContainer = (ViewGroup) this.viewStub.inflate();

                FallbackAdProvider fallbackAd = FallbackAdProvider.create(this.activity);
                CanoeAdProvider canoeAd = CanoeAdProvider.create(this.activity, this.search);
                DfpAdProvider dfpAd = DfpAdProvider.create(this.activity, this.search, ScreenNames.getScreenName(this.userContext));

                ViewGroupAdContainer viewGroupContainer = new ViewGroupAdContainer(viewContainer);
                ScaledViewGroupAdContainer scaledContainer = new ScaledViewGroupAdContainer(viewContainer);

                // With AdSequenceRunner, which pops the last slot added first, DFP is tried first,
                // then Canoe, then the fallback; both container kinds wrap the same frame.
                chain
                    .add(new AdSlot(viewGroupContainer, fallbackAd))
                    .add(new AdSlot(scaledContainer, canoeAd))
                    .add(new AdSlot(viewGroupContainer, dfpAd))
                    .start();

                adView = viewContainer;
            }
            setViewVisibility(adView, View.VISIBLE);
        } else {
            // Before the first visible call adView is null, so hiding does nothing.
            setViewVisibility(adView, View.GONE);
        }
    }

    private static void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}

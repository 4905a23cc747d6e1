/*
 * Creates a SearchAdController for an activity's layout and search, tied to a given ad lifecycle
 * chain.
 */
package net.brasaro.android.ads;

import android.app.Activity;
import android.view.View;

import net.brasaro.android.api.model.Search;

public interface AdViewFactory {
    SearchAdController createAdView(
            Activity activity,
            View layout,
            Search search,
            AdChain lifecycle);
}

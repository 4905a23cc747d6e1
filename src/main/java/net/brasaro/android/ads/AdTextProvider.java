/*
 * Answers questions about ad-slot support and availability, and builds the text sent with an ad
 * request for a search.
 */
package net.brasaro.android.ads;

import net.brasaro.android.api.model.Search;

import unnamed.AdQuerySource;
import unnamed.RequestOptionsFinder;

public interface AdTextProvider extends RequestOptionsFinder {

    boolean isSupported(String adSlot);

    String buildAdText(AdQuerySource ad, Search search);
    boolean isAvailable();

}

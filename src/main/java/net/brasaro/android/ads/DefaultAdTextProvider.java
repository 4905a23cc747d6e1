/*
 * Answers ad questions from a loaded ApiConfig, keyed by the currency code from the
 * PriceFormatter. buildAdText fills the locale's ad text format with a query and a place name. It
 * chooses between the configured text for the currency and the ad source's own query.
 */
package net.brasaro.android.ads;

import net.brasaro.android.LocaleAwareFormatter;
import net.brasaro.android.PriceFormatter;
import net.brasaro.android.api.ApiConfig;
import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.model.Search;

import unnamed.AdQuerySource;
import unnamed.RequestOptions;

public class DefaultAdTextProvider implements AdTextProvider {
    private final ApiConfig apiClient;
    private final PriceFormatter settings;

    protected DefaultAdTextProvider(final ApiConfig apiClient, final PriceFormatter settings) {
        this.settings = settings;
        this.apiClient = apiClient;
    }

    @Override
    public final RequestOptions findPlace(final String placeId) {
        // These lookups pass the currency code as returned, while buildAdText lower-cases it
        // first.
        return apiClient.getPlugin(placeId, settings.getCurrencyCode());
    }

    @Override
    public final boolean isSupported(final String adSlot) {
        return apiClient.isAdSlotEnabled(adSlot, settings.getCurrencyCode());
    }

    @Override
    public final String buildAdText(final AdQuerySource ad, final Search search) {
        String result = null;
        String currency = settings.getCurrencyCode().toLowerCase();
        String afsText = apiClient.getAfsText(currency);

        // This branch is taken when there is no configured text, or when isAfsToPlace holds and
        // isEverywhereOrigin is true; afsText is checked first, so search is not read when afsText
        // is null.
        if (afsText == null ||
            (apiClient.isAfsToPlace(currency) && isEverywhereOrigin(search))) {

            String place = null;
            if (search != null) {
                Place f = null;
                // The destination is used unless it is missing or has node type 17, in which case
                // the origin is used; with no search or no usable place, the text is an empty
                // string.
                if (search.getTo() != null && !isEverywhereOrigin(search)) {
                    f = search.getTo();
                } else {
                    f = search.getFrom();
                }

                if (f != null) {
                    place = f.getDisplayName();
                }
            }
            if (place != null) {
                result = String.format(LocaleAwareFormatter.getAdTextFormat(), ad.getQuery(), place);
            } else {
                result = "";
            }
        } else if (apiClient.isAfsToPlace(currency)) {
            // The two remaining branches read search and its destination or origin without checks,
            // so they need a non-null search with that place set.
            result = String.format(LocaleAwareFormatter.getAdTextFormat(), afsText, search.getTo().getDisplayName());
        } else {
            result = String.format(LocaleAwareFormatter.getAdTextFormat(), afsText, search.getFrom().getDisplayName());
        }

        return result;
    }

    @Override
    public final boolean isAvailable() {
        return apiClient.isInAppBookingDownloadEnabled(this.settings.getCurrencyCode());
    }

    private static boolean isEverywhereOrigin(final Search search) {
        return search.getTo().getNodeType() == 17;
    }
}

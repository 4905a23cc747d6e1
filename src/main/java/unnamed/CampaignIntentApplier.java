/*
 * Copies campaign data from a referrer string into an Intent. searchParser parses the referrer
 * into a case-insensitive map, tracker turns that map into a SearchSnapshot, and the snapshot's
 * search is always attached. Then at most one of three outcomes is chosen, and success or failure
 * is reported through resolver.
 */
package unnamed;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import net.brasaro.android.analytics.QueryEncoder;

public final class CampaignIntentApplier {

    private final ModelLocator searchParser;
    private final ReferrerResolver tracker;
    private final DeeplinkListener resolver;

    public CampaignIntentApplier(ModelLocator searchParser, ReferrerResolver tracker, DeeplinkListener resolver) {
        this.searchParser = searchParser;
        this.resolver = resolver;
        this.tracker = tracker;
    }

    public final void applyReferral(Intent intent, String referrer) {

        // A null or empty referrer leaves the intent untouched.
        if (referrer != null && !referrer.equals("")) {
            CaseInsensitiveMap referrerValues = searchParser.lookup(referrer);

            SearchSnapshot snapshot = tracker.resolve(referrerValues);

            intent.putExtra("EXTRA_SEARCH_FROM_EXTERNAL_SOURCE", snapshot.search);
            // Non-empty snapshot items are treated as errors and take priority over any campaign
            // or associate values.
            if (!snapshot.getItems().isEmpty()) {
                resolver.trackFailure(referrer);
                intent.putExtra("EXTRA_SEARCH_HAS_ERRORS", true);
            } else if (referrerValues.hasValue("utm_name") && referrerValues.hasValue("utm_medium") && referrerValues.hasValue("utm_source")) {
                resolver.trackSuccess(referrer);
                Map<String, String> campaignParams = new HashMap<String, String>();
                // The campaign value is read from utm_name but stored under utm_campaign. This
                // branch runs only when all three keys have values.
                campaignParams.put("utm_campaign", referrerValues.get("utm_name"));
                campaignParams.put("utm_medium", referrerValues.get("utm_medium"));
                campaignParams.put("utm_source", referrerValues.get("utm_source"));
                intent.putExtra("EXTRA_CAMPAIGN_PARAMETER", new QueryEncoder(campaignParams).toString());
            } else if (referrerValues.hasValue("associateId")) {
                intent.putExtra("EXTRA_REFERRER_PARAMETER", referrerValues.get("associateId"));
            }
        }
    }
}

/*
 * Turns a raw campaign name of the form "source.name" or "source::name" into an encoded query
 * string carrying utm_campaign, utm_source and a fixed utm_medium of "AdCampaign". A null name, or
 * one with neither separator, yields an empty string.
 */
package net.brasaro.android.analytics;

import java.util.HashMap;
import java.util.Map;

public final class CampaignParams {

    private final String encodedParams;

    public CampaignParams(String rawCampaignName) {
        if (rawCampaignName != null && (rawCampaignName.contains(".") || rawCampaignName.contains("::"))) {
            // A "." anywhere wins over an earlier "::": "a::b.c" splits into source "a::b" and
            // name "c", while "ads::summer" gives "ads" and "summer". Both parts are trimmed.
            int indexOfFirstSeparator = rawCampaignName.indexOf(".");
            int lengthOfFirstSeparator = 1;
            if (indexOfFirstSeparator == -1) { // no "." separator, fall back to "::"
                indexOfFirstSeparator = rawCampaignName.indexOf("::");
                lengthOfFirstSeparator = 2;
            }
            String source = rawCampaignName.substring(0, indexOfFirstSeparator).trim();
            String name = rawCampaignName.substring(indexOfFirstSeparator + lengthOfFirstSeparator, rawCampaignName.length()).trim();

            Map<String, String> queryParams = new HashMap<String, String>();
            queryParams.put("utm_campaign", name);
            queryParams.put("utm_source", source);
            queryParams.put("utm_medium", "AdCampaign");
            encodedParams = new QueryEncoder(queryParams).toString();
        } else {
            encodedParams = "";
        }
    }

    public String getEncodedParams() {
        return encodedParams;
    }

}

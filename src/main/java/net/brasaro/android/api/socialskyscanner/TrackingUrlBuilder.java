/*
 * Labels a search with a tracking URI. The SearchQueryBuilder map becomes the query string of an
 * http URI on the configured host, under the path userorchestration/tracking, and a fixed type and
 * the device channel are added after it.
 */
package net.brasaro.android.api.socialskyscanner;

import android.net.Uri;

import java.util.Map;

import net.brasaro.android.api.model.Search;

import unnamed.DeviceCapabilities;

public final class TrackingUrlBuilder implements SearchLabeler {
    private final SearchQueryBuilder queryBuilder;
    private final SocialApiUrls hostConfig;
    private final DeviceCapabilities appSettings;

    public TrackingUrlBuilder(SearchQueryBuilder queryBuilder, SocialApiUrls hostConfig, DeviceCapabilities appSettings) {
        this.queryBuilder = queryBuilder;
        this.hostConfig = hostConfig;
        this.appSettings = appSettings;
    }

    @Override
    public final String label(Search search) {
        Map<String, String> queryDictionary = queryBuilder.buildQueryParams(search);
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("http");
        // encodedAuthority takes the host string as already encoded and inserts it unchanged,
        // while appendQueryParameter encodes each key and value.
        builder.encodedAuthority(hostConfig.getHost());
        builder.appendPath("userorchestration").appendPath("tracking");
        for (Map.Entry<String, String> entry : queryDictionary.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }

        // Type and channel are appended after the loop, so they always come last, whatever order
        // the HashMap yields.
        builder.appendQueryParameter("type", "transportsearch");
        builder.appendQueryParameter("channel", appSettings.getChannel());
        return builder.build().toString();
    }
}

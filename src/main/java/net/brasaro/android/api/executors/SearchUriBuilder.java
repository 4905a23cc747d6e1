/*
 * Builds a browse URL for a search: a formatted path of country, currency, locale, endpoint,
 * origin, destination and departure date, then an optional return date and query parameters for
 * sort order, excluded airports and direct-only flights. Excluded airports are added only after
 * setExcludePlaces(true).
 */
package net.brasaro.android.api.executors;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import net.brasaro.android.api.AppConfiguration;
import net.brasaro.android.api.AppSettings;
import net.brasaro.android.api.model.Filter;
import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.model.Search;

public final class SearchUriBuilder {

    private boolean excludePlaces = false;

    public final void setExcludePlaces(boolean excludePlaces) {
        this.excludePlaces = excludePlaces;
    }

    public final URI buildUri(String endpoint, Search search) throws URISyntaxException {
        
        if (endpoint == null || search == null) {
            // A null endpoint or search is reported as a URISyntaxException instead of failing
            // later during formatting.
            throw new URISyntaxException("null", "failed to create url request due to null input");
        }

        StringBuilder builder = new StringBuilder();
        // Formatting with the fixed US locale keeps the URL text independent of the device's
        // locale.
        Locale defaultLocale = Locale.US;

        // Build the semi fixed part of the url
        builder.append(String.format(defaultLocale, AppConfiguration.getBrowseUrl(), AppSettings.getCountry(), AppSettings.getCurrency(), AppSettings.getLocale(),
                endpoint, search.getFrom().getCode(), search.getTo().getCode(), search.getDepartureDate().toIsoString()));

        // Build the part of the URL dependent on whether or not the search is for a return or oneway flight
        if (search.isRoundTrip()) {
            builder.append("/").append(search.getReturnDate().toIsoString());
        }

        // Add sorttype parameter
        builder.append("?sorttype=price_alphabetic");

        // Append the list of excluded airports
        if(excludePlaces) {
            Filter filter = search.getFilter();
            if (filter != null && filter.hasExcludedAirports()) {
                builder.append("&excludeplaces=");
                for (Place place : filter.getAirportsExcluded()) {
                    // Each code is followed by ';', so excluding LHR and LGW gives
                    // &excludeplaces=LHR;LGW; with a trailing separator.
                    builder.append(place.getCode()).append(";");
                }
            }
        }

        if (search.isDirectFlightsOnly()) {
            builder.append("&directonly=true");
        }

        return new URI(builder.toString());
    }
}

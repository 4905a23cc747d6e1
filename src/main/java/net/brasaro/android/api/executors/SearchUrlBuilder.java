/*
 * Appends a query string of cabin class, paging and filter terms to a base path and parses the
 * result as a URI. useQueryStart decides whether this string opens the query with "?" or continues
 * an existing one with "&". The paging terms are added only when useQueryStart is set and filters
 * are not skipped.
 */
package net.brasaro.android.api.executors;

import com.solvito.util.Logger;

import java.net.URI;
import java.net.URISyntaxException;

import net.brasaro.android.api.model.Filter;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.filterStats.FilterStats;

public final class SearchUrlBuilder {
    private static final String TAG = Logger.buildTag("skyscanner", SearchUrlBuilder.class);

    private boolean useQueryStart;
    private boolean cheapestCarrierOnly;
    private boolean skipFilters;
    private int pageSize;
    /**
     * Defaults to economy, and its url term is always written.
     */
    private Search.CabinClass cabinClass;

    public SearchUrlBuilder() {
        useQueryStart = false;
        cheapestCarrierOnly = false;
        skipFilters = false;
        pageSize = 0;
        cabinClass = Search.CabinClass.Economy;
    }

    public final void setCheapestCarrierOnly(boolean cheapestCarrierOnly) {
        this.cheapestCarrierOnly = cheapestCarrierOnly;
    }

    public final void setUseQueryStart(boolean useQueryStart) {
        this.useQueryStart = useQueryStart;
    }

    public final void setCabinClass(Search.CabinClass cabinClass) {
        this.cabinClass = cabinClass;
    }

    public final void setSkipFilters(boolean skipFilters) {
        this.skipFilters = skipFilters;
    }

    public final void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public final URI buildUri(String basePath, Filter filter, FilterStats filterStats) throws URISyntaxException {
        StringBuilder uriBuilder = new StringBuilder(basePath);

        // Example: base path p with useQueryStart true and page size 20 gives
        // p?cabinclass=<term>&dbg=err&pageindex=0&pagesize=20; with useQueryStart false it gives
        // p&cabinclass=<term> and no paging.
        uriBuilder.append(useQueryStart ? "?" : "&");
        uriBuilder.append("cabinclass=").append(cabinClass.urlTerm);

        if (!skipFilters & useQueryStart) {
            uriBuilder.append("&dbg=err&pageindex=0&pagesize=").append(pageSize);
        }

        if (cheapestCarrierOnly) {
            uriBuilder.append("&ItineraryFilter=CheapestCarrier");
        }

        if (!skipFilters) {
            // Filter terms are added only when a filter is set and has at least one filter; the
            // stats are passed to its query string.
            if (filter != null && filter.hasAnyFilter()) {
                uriBuilder.append(filter.toQueryString(filterStats));
            }
        }
        return new URI(uriBuilder.toString());
    }
}

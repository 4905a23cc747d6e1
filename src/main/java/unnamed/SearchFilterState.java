/*
 * Records whether a Search is filtered. This is true only when the search and its filter are both
 * non-null and the filter is set to mobile sites only.
 */
package unnamed;

import net.brasaro.android.api.model.Filter;
import net.brasaro.android.api.model.Search;

public final class SearchFilterState {
    private final boolean filtered;

    public SearchFilterState(Search from) {
        boolean _filtered = false;

        if (from != null) {
            Filter filter = from.getFilter();
            if (filter != null) {
                _filtered = filter.isMobileSitesOnly();
            }
        }

        this.filtered = _filtered;
    }

    public final boolean getFiltered() {
        return filtered;
    }
}

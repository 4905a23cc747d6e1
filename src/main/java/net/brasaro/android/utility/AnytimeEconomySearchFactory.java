/*
 * Derives variants of a Search. withEconomyCabin sets the economy cabin on the object made by the
 * Search(Search) constructor, and withAnytimeDates builds on it to set an anytime flexible
 * departure date too.
 */
package net.brasaro.android.utility;

import net.brasaro.android.api.delegates.Func1;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;

public final class AnytimeEconomySearchFactory {
    private final Func1<Search, Search> searchCopier = new Func1<Search, Search>() {
        @Override
        public final Search call(Search s) {
            return new Search(s);
        }
    };

    /**
     * The result carries both changes: economy cabin and an anytime departure window.
     */
    public final Search withAnytimeDates(Search search) {
        Search newSearch = withEconomyCabin(search);
        newSearch.setDepartureDate(new FlexibleDateSkyscanner(FlexibleDateSkyscanner.FlexibleWindow.WindowAnytime));
        return newSearch;
    }

    public final Search withEconomyCabin(Search search) {
        Search newSearch = searchCopier.call(search);
        newSearch.setCabinClass(Search.CabinClass.Economy);
        return newSearch;
    }
}

/*
 * Produces a display label for a Search; what text it returns is left to each implementation.
 */
package net.brasaro.android.api.socialskyscanner;

import net.brasaro.android.api.model.Search;

public interface SearchLabeler {

    String label(Search recentSearch);

}

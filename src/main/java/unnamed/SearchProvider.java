package unnamed;

import net.brasaro.android.api.model.Search;

/**
 * Implementations return whichever Search is current at the moment of the call.
 */
public interface SearchProvider {

    /**
     * Access to the current Search state
     */
    Search getSearch();
}

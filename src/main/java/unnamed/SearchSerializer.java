package unnamed;

import net.brasaro.android.api.model.Search;

/**
 * Turns a search into a string for the preferences and back.
 */
public interface SearchSerializer {

    String serialize(Search search);

    Search deserialize(String serialisedSearch);
}

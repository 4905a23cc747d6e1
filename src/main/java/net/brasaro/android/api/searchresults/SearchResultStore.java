package net.brasaro.android.api.searchresults;

import java.util.Date;
import java.util.UUID;

import net.brasaro.android.api.model.Filter;
import net.brasaro.android.api.model.Search;

/**
 * Stores search state keyed by the search's UUID.
 */
public interface SearchResultStore
{ // Sets the timestamp stored for a given searchId

	void setTimestamp(UUID searchId, Date dateTime);

	// Retrieves the timestamp stored for a given searchId
	Date getTimestamp(UUID searchId);

	void setFilter(UUID searchId, Filter filter);

	void saveSearch(UUID searchId, Search liteSearch, boolean nonUser);

	void saveSearchAt(UUID searchId, Search search, Date timestamp);

	/**
	 * Drops the stored results for the given search id.
	 */
	void removeResults(UUID seachId);
}

/*
 * Keeps one process-wide SearchResultStore in a static field, set by setStore and read by
 * getStore.
 */
package net.brasaro.android.api.searchresults;

public final class SearchResultStoreHolder
{
	//========================================================================================================
	// Private Field
	//========================================================================================================
	private static SearchResultStore	store;

	//========================================================================================================
	// Public Methods
	//========================================================================================================
	public static void setStore(SearchResultStore searchResultStore)
	{
		SearchResultStoreHolder.store = searchResultStore;
	}

	public static SearchResultStore getStore()
	{
		// Null until setStore is first called; each later call replaces the store for every
		// caller.
		return SearchResultStoreHolder.store;
	}

}

package net.brasaro.android.activity;

/**
 * A screen that shows the results of one search and can be asked to bring them up to date.
 */
interface SearchUpdateListener {
    void onSearchUpdate(ExtrasReader state);

    /** Drops what the search carries over from its previous results. */
    void refreshSearch();

    /** Runs the search again and redraws what depends on the settings. */
    void onResultsRefresh();
}

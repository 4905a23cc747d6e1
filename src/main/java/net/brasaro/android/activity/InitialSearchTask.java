package net.brasaro.android.activity;

/**
 * Searches text that was already in the place picker's box before the search service connected,
 * unless the text has changed since.
 */
final class InitialSearchTask implements Runnable {
    private final DestinationSearchActivity activity;
    private final String query;

    InitialSearchTask(DestinationSearchActivity activity, String query) {
        this.activity = activity;
        this.query = query;
    }

    @Override
    public void run() {
        if (!activity.isFinishing() && activity.autosuggestAdapter != null && query.equals(activity.getSearchText())) {
            activity.autosuggestAdapter.search(query);
        }
    }
}

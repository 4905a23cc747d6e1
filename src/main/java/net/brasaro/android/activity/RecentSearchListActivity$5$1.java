package net.brasaro.android.activity;

import android.content.DialogInterface;

import java.util.ArrayList;

import net.brasaro.android.api.AnalyticsEvents;
import net.brasaro.android.api.socialskyscanner.RemoteSearch;

/**
 * Confirmation of the clear dialog. It clears every search, empties the list and closes the
 * screen.
 */
final class RecentSearchListActivity$5$1 implements DialogInterface.OnClickListener {

    RecentSearchListActivity$5$1(RecentSearchListActivity$5 owner) {
        this.owner = owner;
    }

    private RecentSearchListActivity$5 owner;

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        AnalyticsEvents.trackEvent("ClearRecentSearches");
        owner.activity.searchManager.clearAll(owner.activity.socialService);
        // The adapter is emptied directly instead of being reloaded from the store.
        owner.activity.listAdapter.setItems(new ArrayList<RemoteSearch>());
        dialog.dismiss();
        owner.activity.finish();
    }
}

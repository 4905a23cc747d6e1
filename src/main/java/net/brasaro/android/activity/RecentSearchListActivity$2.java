package net.brasaro.android.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.brasaro.android.api.delegates.Func0;

/**
 * Reports whether a network is connected or connecting.
 */
final class RecentSearchListActivity$2 implements Func0 {

    RecentSearchListActivity$2(RecentSearchListActivity activity) {
        this.activity = activity;
    }

    private RecentSearchListActivity activity;

    @Override
    public final Object call() {
        ConnectivityManager cm = 
                (ConnectivityManager) activity
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // No active network counts as offline.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}

package net.brasaro.android.activity;

import java.util.Timer;

import net.brasaro.android.api.delegates.Func0;

/**
 * Each call returns a new Timer.
 */
final class RecentSearchListActivity$9 implements Func0 {

    RecentSearchListActivity$9(RecentSearchListActivity activity) {
        this.activity = activity;
    }

    private RecentSearchListActivity activity;

    @Override
    public final Object call() {
        return new Timer();
    }
}

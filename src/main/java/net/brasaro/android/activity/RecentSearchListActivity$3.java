package net.brasaro.android.activity;

import android.os.Handler;

import net.brasaro.android.api.delegates.Action1;

/**
 * Runs the given Runnable on the handler's thread.
 */
final class RecentSearchListActivity$3 implements Action1 {

    RecentSearchListActivity$3(RecentSearchListActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    private RecentSearchListActivity activity;

    private Handler handler;

    @Override
    public final void call(Object object) {
        // The argument must be a Runnable, otherwise the cast fails.
        Runnable runnable = (Runnable) object;
        handler
                .post(runnable);
    }
}

package net.brasaro.android.activity;

import android.content.DialogInterface;

import net.brasaro.android.api.delegates.Func0;
import net.brasaro.android.ui.dialog.DialogOptions;

/**
 * Supplies the clear dialog's options. Only a positive action is set.
 */
final class RecentSearchListActivity$5 implements Func0 {
    final RecentSearchListActivity activity;

    RecentSearchListActivity$5(RecentSearchListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object call() {
        final DialogInterface.OnClickListener onPositive = new RecentSearchListActivity$5$1(this);
        return new DialogOptions.Builder().setPositiveListener(onPositive).build();
    }
}

/*
 * Resets a HorizontalListView when its adapter data changes. A change during an active touch that
 * is not scaling takes the list's reset-during-touch path instead; invalidation resets the list
 * and asks for layout.
 */
package com.solvito.android.ui;

import android.database.DataSetObserver;

final class HorizontalListViewDataObserver extends DataSetObserver {
    private HorizontalListView list;
    
    HorizontalListViewDataObserver(HorizontalListView list) {
        this.list = list;
    }

    @Override
    public final void onChanged() {
        if (!list.touchActive || list.scaling) {
            list.restoreConfigAndReset();
        } else {
            list.resetDuringTouch();
        }
    }

    @Override
    public final void onInvalidated() {
        list.reset();
        list.invalidate();
        list.requestLayout();
    }
}

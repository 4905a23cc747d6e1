package com.solvito.android.ui.pagedlist;

import android.os.Handler;
import android.view.View;
import android.widget.BaseAdapter;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * An endless list screen: pages of pagedList are fetched by PageLoadTask off the UI thread, and
 * hideLoadingTask then hides the loading footer and refreshes the adapter on the UI thread.
 */
public abstract class PagedListActivity extends SherlockListActivity {
    View footerView;
    BaseAdapter adapter;
    PagedList<?> pagedList;
    final Handler handler = new Handler();
    final Runnable hideLoadingTask = new HideLoadingTask(this);
}

package com.solvito.android.ui.activity;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * List-screen counterpart of SolvitoBaseActivity.
 */
public abstract class SolvitoListActivity extends SherlockListActivity {
}

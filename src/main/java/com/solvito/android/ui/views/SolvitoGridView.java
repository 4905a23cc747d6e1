package com.solvito.android.ui.views;

import android.content.Context;
import android.view.View;
import android.widget.GridView;

/**
 * A grid that does not scroll: inside a wrap_content parent it is as tall as all its rows.
 */
public class SolvitoGridView extends GridView {
    public SolvitoGridView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int fullHeight = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, fullHeight);
    }
}

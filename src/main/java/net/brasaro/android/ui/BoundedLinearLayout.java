/*
 * Lays out children like a LinearLayout but caps its measured width and height at limits read from
 * the MaximumWidthViewGroup styleable. A limit of 0, which is the default and what the code-only
 * constructor sets, means no cap on that axis.
 */
package net.brasaro.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BoundedLinearLayout extends LinearLayout {

    private final int maxWidth;
    private final int maxHeight;

    public BoundedLinearLayout(Context context) {
        super(context);
        maxWidth= 0;
        maxHeight= 0;
    }

    public BoundedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, net.brasaro.android.R.styleable.MaximumWidthViewGroup);
        // Styleable index 0 gives the width limit and index 1 the height limit, both in pixels,
        // defaulting to 0.
        maxWidth = a.getDimensionPixelSize(0, 0);
        maxHeight = a.getDimensionPixelSize(1, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specSize = View.MeasureSpec.getSize(widthMeasureSpec);
        // Only the spec size shrinks and the mode is kept: an AT_MOST 800 px spec with maxWidth
        // 600 becomes AT_MOST 600. A spec smaller than the limit, including an UNSPECIFIED size of
        // 0, is left as it is.
        if(maxWidth > 0 && maxWidth < specSize) {
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.getMode(widthMeasureSpec));
        }

        specSize = View.MeasureSpec.getSize(heightMeasureSpec);
        if(maxHeight > 0 && maxHeight < specSize) {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.getMode(heightMeasureSpec));
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

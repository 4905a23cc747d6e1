/*
 * A LinearLayout that times its measure pass with the thread clock, and that skips measuring its
 * children when both given sizes are zero.
 */
package net.brasaro.android.ui;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.solvito.util.Logger;

public class DebugLinearLayout extends LinearLayout {

    /**
     * Logging tag built from a fixed prefix and this class.
     */
    private static final String TAG = Logger.buildTag("skyscanner", DebugLinearLayout.class);

    public DebugLinearLayout(Context context) {
        super(context);
    }

    public DebugLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Thread time counts only time spent running on this thread, so waits elsewhere do not
        // inflate the delta.
        long start = SystemClock.currentThreadTimeMillis();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // With both specs at size 0 the children are never measured, and the view simply reports 0
        // by 0.
        if (width == 0 && height == 0) {
            setMeasuredDimension(0, 0);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            long stop = SystemClock.currentThreadTimeMillis();
            String.format("onMeasure - start=%d, stop=%d, delta=%d  -- DebugLinearLayout", start, stop, (stop - start));
        }
    }
}

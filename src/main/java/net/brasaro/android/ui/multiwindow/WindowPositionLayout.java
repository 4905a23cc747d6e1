/*
 * Shows a centred row of dot images, one per window, with the dot at the tracked centre index
 * filled and the others empty. addDots and addDotView append empty dots with 8dp left padding.
 * removeDotView drops a dot by position. updateCenterWindowView empties the previously tracked dot
 * and fills the new one. Only the centre index is stored, and removing a dot shifts later
 * positions without changing it.
 */
package net.brasaro.android.ui.multiwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvito.util.Logger;

import net.brasaro.android.R;

import unnamed.DisplayUtils;

public class WindowPositionLayout extends LinearLayout {

    private static final String tag = Logger.buildTag("skyscanner", WindowPositionLayout.class);

    private int padding;
    private int centerIndex = 0;

    public WindowPositionLayout(Context context) {
        this(context, null);
    }

    public WindowPositionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        padding = DisplayUtils.dpToPx(8, context);
    }

    public final void updateCenterWindowView(int centerIndex) {

        String.format("updateCurrentCenterWindowView centerIndex=%d, oldCenterIndex=%d",
                centerIndex, this.centerIndex);

        // The old index is read before it is overwritten. getChildAt returns null for an
        // out-of-range index, so a stale index is skipped by the null checks below.
        final int oldCenterIndex = this.centerIndex;
        this.centerIndex = centerIndex;

        //Change the image on the old window
        ImageView oldWindowView = (ImageView) getChildAt(oldCenterIndex);

        //Change the image on the new window
        ImageView newWindowView = (ImageView) getChildAt(centerIndex);

        // Emptying comes before filling, so when the old and new index are equal the dot ends up
        // filled.
        if (oldWindowView != null) {
            oldWindowView.setImageResource(R.drawable.multi_windows_dot_empty);
        }

        if (newWindowView != null) {
            newWindowView.setImageResource(R.drawable.multi_windows_dot_filled);
        }
    }

    /**
     * Later dots move down one position; centerIndex is not adjusted here.
     */
    public final void removeDotView(int index) {
        String.format("removeWindowPositionView index=%d", index);
        View windowPositionView = getChildAt(index);
        removeView(windowPositionView);
    }

    public final void addDots(int numDots) {
        for (int i = 0; i < numDots; i++) {
            addDotView();
        }
    }

    public final void addDotView() {
        ImageView dot = new ImageView(getContext());
        dot.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        dot.setImageResource(R.drawable.multi_windows_dot_empty);

        // Left padding only, which spaces each dot from the one before it.
        dot.setPadding(padding, 0, 0, 0);
        addView(dot);
    }
}

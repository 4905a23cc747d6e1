/*
 * Tests whether a touch lies within a view's bounds widened by the platform touch slop.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class ViewTouchUtils {
    private ViewTouchUtils() {}
    public static boolean isEventWithinView(Context context, MotionEvent event, View view) {
        int top = view.getTop();
        int right = view.getRight();
        int bottom = view.getBottom();
        int left = view.getLeft();

        float x = event.getX();
        float y = event.getY();

        int touchSlop = ViewConfiguration.get(context)
                .getScaledTouchSlop();

        // Bounds run from 0 to the view's width and height, so x and y must be in the view's own
        // coordinates. Example: width 100 and slop 8 accept x from -8 up to, but not including,
        // 108.
        return x >= -touchSlop && y >= -touchSlop &&
               x < right - left + touchSlop &&
               y < bottom - top + touchSlop;
    }
}

/*
 * Reports a view's measured height once, just before its first draw after construction. The
 * constructor registers the listener; onPreDraw passes the height to the callback, unregisters
 * itself, and returns the callback's answer.
 */
package net.brasaro.android.utility;

import android.view.View;
import android.view.ViewTreeObserver;

public final class PreDrawHeightListener implements ViewTreeObserver.OnPreDrawListener {
    private final View view;
    private final HeightCallback callback;

    public interface HeightCallback {
        boolean onHeight(int height);
    }

    public PreDrawHeightListener(View view, HeightCallback callback) {
        this.view = view;
        this.callback = callback;

        this.view.getViewTreeObserver().addOnPreDrawListener(this);
    }

    @Override
    public final boolean onPreDraw() {
        int height = view.getMeasuredHeight();
        view.getMeasuredWidth();

        boolean allowDrawing = callback.onHeight(height);

        view.getViewTreeObserver().removeOnPreDrawListener(this);

        // Returning false cancels this drawing pass, as OnPreDrawListener defines.
        return allowDrawing;
    }
}

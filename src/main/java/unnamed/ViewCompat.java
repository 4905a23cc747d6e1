package unnamed;

import android.view.View;

/**
 * Sets a view's opacity: through the view's own property where the platform has it, else through
 * ViewPropertyProxy.
 */
public final class ViewCompat {

    private ViewCompat() {
    }

    public static void setAlpha(View view, float alpha) {
        if (ViewPropertyProxy.needsProxy) {
            ViewPropertyProxy.wrap(view).setAlpha(alpha);
        } else {
            view.setAlpha(alpha);
        }
    }
}

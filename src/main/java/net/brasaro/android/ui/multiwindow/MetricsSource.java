package net.brasaro.android.ui.multiwindow;

import android.graphics.Point;

/**
 * Screen measurements used to crop and scale window screenshots.
 */
public interface MetricsSource {
    int getStatusBarHeight();

    boolean isPhoneLayout();

    Point getScreenSize();
}

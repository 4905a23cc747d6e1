/*
 * Reads three display facts once, when an activity is passed in, and serves them through
 * MetricsSource: the status bar height in pixels, whether the device is not a tablet, and the
 * screen size in pixels. The getters only return the stored values, so they do not follow later
 * rotation or resizing. The screen size is taken from the most complete API the running platform
 * offers.
 */
package net.brasaro.android.ui.multiwindow;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import unnamed.DisplayUtils;

public final class ScreenMetrics implements MetricsSource {

    private final int statusBarHeight;
    private final boolean phoneLayout;
    private final Point screenSize;

    @Override
    public final int getStatusBarHeight() {
        return statusBarHeight;
    }

    @Override
    public final boolean isPhoneLayout() {
        return phoneLayout;
    }

    @Override
    public final Point getScreenSize() {
        return screenSize;
    }

    public ScreenMetrics(Activity activity) {

        final Resources resources = activity.getResources();

        int statusBarHeight = 0;
        // getIdentifier returns 0 when the platform has no such dimension, which leaves the height
        // at 0.
        final int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId);
        }
        this.statusBarHeight = statusBarHeight;

        final boolean phoneLayout = !DisplayUtils.isTablet(activity);
        this.phoneLayout = phoneLayout;

        screenSize = new Point();
        Display display = activity.getWindowManager().getDefaultDisplay();

        boolean updated = false;
        // On API 17 and above, getRealSize is called through reflection and gives the full display
        // size. Any reflection failure leaves updated false and falls through to the older API.
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                Method getRealSize = Display.class.getMethod("getRealSize", Point.class);
                getRealSize.invoke(display, screenSize);
                updated = true;
            } catch (NoSuchMethodException e) {
            } catch (InvocationTargetException e) {
            } catch (IllegalAccessException e) {
            }
        } else if (Build.VERSION.SDK_INT >= 13) {
            // On API 13 to 16, getSize is used directly.
            display.getSize(screenSize);
            updated = true;
        }
        //Fall back to the older display size API
        if (!updated) {
            // Reached below API 13 or when reflection failed.
            screenSize.x = display.getWidth();
            screenSize.y = display.getHeight();
        }
    }
}

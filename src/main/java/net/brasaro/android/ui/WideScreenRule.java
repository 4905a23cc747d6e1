/*
 * Chooses the layout on tablets by screen width: a tablet at least 980dp wide gets the single
 * layout, a narrower tablet gets the dual layout, and non-tablets get neither.
 */
package net.brasaro.android.ui;

import android.content.Context;

import unnamed.DeviceCapabilities;
import unnamed.DisplayUtils;

public final class WideScreenRule implements ToggleRule
{
    private final Context context;
    private final DeviceCapabilities capabilities;

    public WideScreenRule(Context context, DeviceCapabilities capabilities)
    {
        this.context = context;
        this.capabilities = capabilities;
    }

    public final boolean shouldShowSingle()
    {
        return capabilities.isTablet() ? isWideScreen() : false;
    }

    public final boolean shouldShowDual()
    {
        return capabilities.isTablet() && !isWideScreen();
    }

    private boolean isWideScreen()
    {
        // Converts the 980dp limit to pixels for this context, so it can be compared with
        // widthPixels.
        int maxDpi = DisplayUtils.dpToPx(980, context);
        return DisplayUtils.getDisplayMetrics(context).widthPixels >= maxDpi;
    }
}

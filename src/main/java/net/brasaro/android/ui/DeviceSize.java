package net.brasaro.android.ui;

import android.content.Context;

import unnamed.DisplayUtils;

/**
 * DeviceSize class is used to get the device size
 * Currently this class determines if the device is a tablet or not according to minimum 600dps for width and height.
 */
public final class DeviceSize
{
    /**
     * Both sides must reach 600dp, so orientation makes no difference. The casts truncate, so
     * 599.9dp stays below the limit.
     */
    public static boolean isTablet(Context context)
    {
        int minimumDps = 600;
        final int widthDps = (int) DisplayUtils.pixelsToDp(DisplayUtils.getDisplayMetrics(context).widthPixels, context);
        final int heightDps = (int) DisplayUtils.pixelsToDp(DisplayUtils.getDisplayMetrics(context).heightPixels, context);
        return widthDps >= minimumDps && heightDps >= minimumDps;
    }
}

package unnamed;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * The device class (phone or tablet), read once from the resources at start-up. A large screen
 * counts as a tablet, an extra-large one as a wide-screen tablet. The channel name goes into the
 * social API URLs and the search requests.
 */
public final class DeviceCapabilities {

    private static DeviceCapabilities instance;

    private final boolean tablet;
    private final boolean wideScreen;
    private final int densityDpi;

    private DeviceCapabilities(Resources resources) {
        int size = resources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        tablet = size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        wideScreen = size >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
        densityDpi = resources.getDisplayMetrics().densityDpi;
    }

    public static void init(Resources resources) {
        instance = new DeviceCapabilities(resources);
    }

    /**
     * Null until init has run.
     */
    public static DeviceCapabilities getInstance() {
        return instance;
    }

    public static DeviceCapabilities current() {
        return instance;
    }

    public static DeviceCapabilities getProfile() {
        return instance;
    }

    public static DeviceCapabilities getDeviceDescriptor() {
        return instance;
    }

    public final boolean isTablet() {
        return tablet;
    }

    public final boolean isPhone() {
        return !tablet;
    }

    public final boolean isWideScreen() {
        return wideScreen;
    }

    /** A tablet that is not wide-screen (7-inch class). */
    public final boolean isCompact() {
        return tablet && !wideScreen;
    }

    /** Older than Honeycomb. */
    public final boolean isLegacyDevice() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    public final boolean isHighEnd() {
        return !isLegacyDevice() && densityDpi >= DisplayMetrics.DENSITY_HIGH;
    }

    /** Mobile-optimised booking sites are offered on phones only. */
    public final boolean isMobileSiteSupported() {
        return isPhone();
    }

    public final boolean isMobileTabEnabled() {
        return isMobileSiteSupported();
    }

    public final boolean isEnabled() {
        return isMobileSiteSupported();
    }

    public final String getDeviceType() {
        return tablet ? "tablet" : "phone";
    }

    public final String getChannel() {
        return tablet ? "androidtablet" : "android";
    }
}

package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.Layout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Screen metrics, size classes and text measuring. dpToPx rounds the dp-to-pixel conversion to the
 * nearest pixel.
 */
public final class DisplayUtils {
    /** Below this smallest width (dp) a screen has no room for a standard banner. */
    private static final int BANNER_WIDTH_DP = 320;

    private DisplayUtils() {
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int dpToPx(int dp, Context context) {
        return Math.round(toPixels(dp, context));
    }

    /** dp to pixels without rounding. */
    public static float toPixels(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics(context));
    }

    /** dp to a pixel size as for view dimensions: at least one pixel for a non-zero value. */
    public static int toPixelSize(int dp, Context context) {
        int px = (int) toPixels(dp, context);
        return px == 0 && dp != 0 ? (dp > 0 ? 1 : -1) : px;
    }

    public static float pixelsToDp(int pixels, Context context) {
        return pixels / getDisplayMetrics(context).density;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private static int screenSize(Context context) {
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    /** Large or extra-large screens (7" tablets and up). */
    public static boolean isTablet(Context context) {
        return screenSize(context) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isExtraLarge(Context context) {
        return screenSize(context) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /** At least 600dp of width available, enough for two panes side by side. */
    public static boolean isWideLayout(Context context) {
        return context.getResources().getConfiguration().screenWidthDp >= 600;
    }

    /** A wide screen: at least 720dp of width available. */
    public static boolean isWideScreen(Context context) {
        return context.getResources().getConfiguration().screenWidthDp >= 720;
    }

    /** Low-density screens get lower-quality screenshots. */
    public static boolean isLowQuality(Activity activity) {
        return getDisplayMetrics(activity).densityDpi < DisplayMetrics.DENSITY_HIGH;
    }

    public static float measureTextWidth(CharSequence text, TextPaint paint) {
        return paint.measureText(text, 0, text.length());
    }

    /** Width of styled text (spans included) on one line. */
    public static float measureWidth(CharSequence text, TextPaint paint) {
        return Layout.getDesiredWidth(text, paint);
    }

    // Ad conditions: AdConditionSet treats a true condition as blocking, so each of these returns
    // true when the activity must not get adverts.

    /** A finishing activity starts no adverts. */
    public static boolean suppressesAds(Activity activity) {
        return activity.isFinishing();
    }

    /**
     * True when the screen is narrower than a standard banner, so there is no room for an advert.
     * ActivityAdPolicy returns this value as its condition, and a true condition blocks adverts.
     */
    public static boolean isTooNarrowForAds(Activity activity) {
        return activity.getResources().getConfiguration().smallestScreenWidthDp < BANNER_WIDTH_DP;
    }

    /** Tablets in landscape show their advert in the action bar instead of inline. */
    public static boolean hidesInlineAds(Activity activity) {
        return isTablet(activity) && isLandscape(activity);
    }
}

/*
 * Captures an activity's window as two JPEG streams and stores them in MultiWindowStack for a
 * given index. ScreenshotStreams grabs the decor view's drawing cache, crops the status bar off
 * the top and wraps the result with the screen size in a WindowBitmap. It then builds a scaled
 * primary image and an unscaled top-left crop sized for the swapped orientation. computeScaledSize
 * gives the dimensions for both, and saveScreenshots only stores them when both streams exist.
 */
package net.brasaro.android.ui.multiwindow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;

import com.solvito.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import unnamed.DisplayUtils;
import unnamed.MultiWindowStack;

public class ScreenshotHelper {

    private final static String tag = Logger.buildTag("skyscanner", ScreenshotHelper.class);

    /**
     * When the drawing cache was null both streams are null and no setScreenshot call is made.
     */
    public final void saveScreenshots(final Activity activity, final int newCenterIndex) {
        final ScreenshotStreams screenshotStreams = new ScreenshotStreams(activity);
        if (screenshotStreams.primaryStream != null
                && screenshotStreams.secondaryStream != null) {
            MultiWindowStack.getInstance().setScreenshot(
                    newCenterIndex,
                    screenshotStreams.primaryStream,
                    screenshotStreams.secondaryStream);
        }
    }

    /**
     * Returns {width, height}. A phone takes height min(w, h/2) and scales width to keep the
     * ratio; otherwise width is min(h, w/2) and height follows. Example: phone 720x1280 gives
     * height 640 and width 640/1280*720 = 360; tablet 1280x800 gives width 640 and height
     * 640/1280*800 = 400.
     */
    public static int[] computeScaledSize(int w, int h, boolean phone) {
        int[] scaledSize = new int[2];

        if (phone) {
            scaledSize[1] = (int) Math.min(w, h * 0.5);
            scaledSize[0] = (int) ((float) (scaledSize[1]) / h * w);
        } else {
            scaledSize[0] = (int) Math.min(h, w * 0.5);
            scaledSize[1] = (int) ((float) (scaledSize[0]) / w * h);
        }
        String.format("input (width=%d, height=%d, portrait=%b) --  output (width=%d, height=%d) ", w, h, phone, scaledSize[0], scaledSize[1]);

        return scaledSize;
    }

    /**
     * Does all capture work in its constructor; both fields are final, so every branch must assign
     * them.
     */
    private final class ScreenshotStreams {

        final InputStream primaryStream;
        final InputStream secondaryStream;

        public ScreenshotStreams(final Activity activity) {

            //Used to cut the status bar off the top of the screenshot.
            final MetricsSource metricsSource = new ScreenMetrics(activity);

            WindowBitmap windowBitmap = null;

            //We need the decor view so we can get an image of the screen.
            final View decorView = activity.getWindow().getDecorView();
            // The drawing cache must be enabled before getDrawingCache can return a bitmap, and
            // the result may still be null.
            decorView.setDrawingCacheEnabled(true);

            final Bitmap dvCache = decorView.getDrawingCache();

            if (dvCache != null) {
                //The full screenshot with the status bar cropped off.
                final Bitmap treated = Bitmap.createBitmap(dvCache,
                        0,
                        metricsSource.getStatusBarHeight(),
                        dvCache.getWidth(),
                        dvCache.getHeight() - metricsSource.getStatusBarHeight(),
                        null,
                        true);
                // The cache is disabled only after createBitmap has produced the cropped bitmap
                // from dvCache.
                decorView.setDrawingCacheEnabled(false);
                // The WindowBitmap sizes come from the screen metrics, not from the cropped
                // bitmap's own dimensions.
                windowBitmap = new WindowBitmap(treated, metricsSource);
            }


            if (windowBitmap != null) {

                InputStream primary = null;
                InputStream secondary = null;

                // Both JPEGs use the same quality, 75 or 100.
                CompressionQuality compressionQuality = new CompressionQuality(DisplayUtils.isLowQuality(activity));

                //By default we make the height 50% of the screen size and maintain the aspect ratio
                int[] size = computeScaledSize(windowBitmap.size.x, windowBitmap.size.y, metricsSource.isPhoneLayout());

                //first, scale and compress the primary one
                Bitmap scaledPrimary = Bitmap.createScaledBitmap(windowBitmap.bitmap, size[0], size[1], false);
                String.format("primaryBitmap: width=%d height=%d", scaledPrimary.getWidth(), scaledPrimary.getHeight());

                ByteArrayOutputStream screenshotOutputStream = new ByteArrayOutputStream();
                scaledPrimary.compress(Bitmap.CompressFormat.JPEG, compressionQuality.quality, screenshotOutputStream);
                primary = new ByteArrayInputStream(screenshotOutputStream.toByteArray());

                //Then, crop to the swapped aspect ratio and compress it (no scaling)
                int[] croppedSize = computeScaledSize(windowBitmap.swappedSize.x, windowBitmap.swappedSize.y, metricsSource.isPhoneLayout());

                ByteArrayOutputStream parcelableScreenshotOutputStream = new ByteArrayOutputStream();

                // The crop must fit inside the treated bitmap or createBitmap throws. Example: a
                // phone screen of 720x1280 swaps to 1280x720, giving height min(1280, 360) = 360
                // and width 360/720*1280 = 640. That 640x360 region fits the 720-wide bitmap.
                Bitmap finalBitmap = Bitmap.createBitmap(windowBitmap.bitmap, 0, 0, croppedSize[0], croppedSize[1]);
                String.format("creatingSecondary: width=%d height=%d", finalBitmap.getWidth(), finalBitmap.getHeight());
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, compressionQuality.quality, parcelableScreenshotOutputStream);
                secondary = new ByteArrayInputStream(parcelableScreenshotOutputStream.toByteArray());

                primaryStream = primary;
                secondaryStream = secondary;
            } else {
                primaryStream = null;
                secondaryStream = null;
            }
        }
    }

    /**
     * Pairs the cropped bitmap with the screen size and its transpose. The coordinates are copied
     * into its own Points, so later changes to the metrics' Point do not reach it.
     */
    private final class WindowBitmap {
        WindowBitmap(Bitmap bitmap, MetricsSource metricsSource) {
            this.bitmap = bitmap;
            final Point size = metricsSource.getScreenSize();

            this.size.x = size.x;
            this.size.y = size.y;

            this.swappedSize.x = size.y;
            this.swappedSize.y = size.x;
        }

        final Bitmap bitmap;

        final Point size = new Point();
        final Point swappedSize = new Point();
    }
}

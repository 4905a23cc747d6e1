/*
 * Holds a compression quality value: 75 when low quality is requested, otherwise 100.
 */
package net.brasaro.android.ui.multiwindow;

public final class CompressionQuality {
    public int quality;

    public CompressionQuality(boolean lowQuality) {
        quality = lowQuality ? 75 : 100;
    }
}

/*
 * Immutable width and height pair used to size ad views.
 */
package net.brasaro.android.ads;

public final class AdSize {
    public final int width;
    public final int height;

    public AdSize(final int width, final int height) {
        this.width = width;
        this.height = height;
    }
}

/*
 * Splits a packed ARGB colour int into hex strings in the constructor, and toHex joins the red,
 * green and blue parts into a "#rrggbb" string, e.g. 0xFF3366CC gives "#3366cc".
 */
package net.brasaro.android.ui;

public final class ColorHexFormatter
{
    private final String[] hexParts;

    public ColorHexFormatter(int color)
    {
        hexParts = new String[4];
        hexParts[0] = Integer.toHexString(color >>> 24);
        // colour channels are padded to two hex digits
        hexParts[1] = String.format("%02x", (color >> 16) & 0xff);
        hexParts[2] = String.format("%02x", (color >> 8) & 0xff);
        hexParts[3] = String.format("%02x", color & 0xff);
    }

    public final String toHex()
    {
        final StringBuffer buffer = new StringBuffer();
        // Only parts 1 to 3 are joined, and %02x makes the digits lowercase.
        return buffer
                .append("#")
                .append(hexParts[1])
                .append(hexParts[2])
                .append(hexParts[3])
                .toString();
    }
}

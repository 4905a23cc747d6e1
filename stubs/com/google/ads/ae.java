// Stand-in for the Google Ads SDK (ad size), which is not served.
package com.google.ads;

public final class ae {

    /** Standard banner, 320x50 dp. */
    public static final ae b = new ae(320, 50);

    private final int width;
    private final int height;

    public ae(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Width in dp. */
    public int a() {
        return width;
    }

    /** Height in dp. */
    public int b() {
        return height;
    }
}

package net.brasaro.android.ui;

/**
 * The date texts and colours of the calendar summary, and whether the arrow between the dates
 * shows.
 */
public final class DateSelection {
    public final boolean arrowVisible;
    public final String inboundText;
    public final String outboundText;
    public final int inboundTextColor;
    public final int outboundTextColor;

    public DateSelection(boolean arrowVisible, String inboundText, String outboundText, int inboundTextColor,
            int outboundTextColor) {
        this.arrowVisible = arrowVisible;
        this.inboundText = inboundText;
        this.outboundText = outboundText;
        this.inboundTextColor = inboundTextColor;
        this.outboundTextColor = outboundTextColor;
    }
}

package net.brasaro.android.ui;

/**
 * The from and to texts of the browse summary with their colours.
 */
public final class SearchLabels {
    public final String fromText;
    public final String toText;
    public final int fromColor;
    public final int toColor;

    public SearchLabels(String fromText, String toText, int fromColor, int toColor) {
        this.fromText = fromText;
        this.toText = toText;
        this.fromColor = fromColor;
        this.toColor = toColor;
    }
}

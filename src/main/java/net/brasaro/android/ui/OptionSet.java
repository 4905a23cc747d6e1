/*
 * Mutable holder of display settings for an option row, with three public static instances,
 * PRIMARY, SECONDARY and TERTIARY, whose fields start at Java defaults.
 */
package net.brasaro.android.ui;

public final class OptionSet
{
    public static final OptionSet PRIMARY = new OptionSet();
    public static final OptionSet SECONDARY = new OptionSet();
    public static final OptionSet TERTIARY = new OptionSet();

    public String title;

    public String subtitle;

    public String label;

    public int count;

    public int iconRes;

    public int gravity;

    public int colorRes;

    public float alpha;

    public boolean clickable;

    public boolean enabled;

    public boolean focusable;

    public boolean checked;

    public boolean expanded;
}

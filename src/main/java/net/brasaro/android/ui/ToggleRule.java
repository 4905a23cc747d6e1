/*
 * Contract that answers whether a single or a dual layout should be shown.
 */
package net.brasaro.android.ui;

public interface ToggleRule
{
    boolean shouldShowSingle();

    boolean shouldShowDual();
}

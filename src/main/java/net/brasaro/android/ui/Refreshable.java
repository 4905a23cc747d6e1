/*
 * Single-method contract for objects that can be told to refresh.
 */
package net.brasaro.android.ui;

public interface Refreshable
{
    void refresh();
}

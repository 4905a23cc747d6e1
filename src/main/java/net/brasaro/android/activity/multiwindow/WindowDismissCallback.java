/*
 * Single-method interface that reports, as a boolean, whether a window may be dismissed.
 */
package net.brasaro.android.activity.multiwindow;

public interface WindowDismissCallback {
    public boolean canDismiss();
}

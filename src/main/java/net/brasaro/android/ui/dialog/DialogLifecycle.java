/*
 * Callbacks for the moments when the dialog with a given id is shown and dismissed.
 */
package net.brasaro.android.ui.dialog;

public interface DialogLifecycle {
    void onShow(Object dialogId);
    void onDismiss(Object dialogId);
}

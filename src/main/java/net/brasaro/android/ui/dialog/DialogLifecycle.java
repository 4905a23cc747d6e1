package net.brasaro.android.ui.dialog;

/**
 * Dialogs are identified by the key objects registered in DialogRegistry.
 */
public interface DialogLifecycle {
    void onShow(Object dialogId);
    void onDismiss(Object dialogId);

    // The names callers show and dismiss dialogs under.
    default void show(Object dialogId) { onShow(dialogId); }
    default void hideDialog(Object dialogId) { onDismiss(dialogId); }
    default void dismiss(Object dialogId) { onDismiss(dialogId); }
}

package net.brasaro.android.ui.dialog;

/**
 * DialogRestorer dereferences the result, so it must not be null for a key with a live fragment.
 */
public interface DialogInfoProvider {

    /**
     * Provides the information needed to restore a dialog
     * in the onStart phase of activities / fragments. This
     * allows you to repopulate the possibly restored dialog
     * with the correct information
     */
    DialogOptions getDialogInfo(Object key);
}

/*
 * Decides what a back press does: setDialog and setCancellable supply the state, and
 * onBackPressedHandled reads it.
 */
package unnamed;

import net.brasaro.android.ui.dialog.DialogLifecycle;
import net.brasaro.android.ui.dialog.RegisterQuitDialog;

public final class DialogBackHandler extends EmptyActivityCallbacks {
    private DialogLifecycle dialog;
    private Boolean cancellable = Boolean.TRUE;

    @Override
    public final boolean onBackPressedHandled() {
        // Cancellable with a dialog set calls onShow with RegisterQuitDialog.key and returns true.
        // Cancellable without a dialog returns true and does nothing. Not cancellable returns
        // false.
        if (cancellable && dialog != null) {
            dialog.onShow(RegisterQuitDialog.key);
            return true;
        } else {
            return cancellable;
        }
    }

    public final void setCancellable(Boolean cancellable) {
        this.cancellable = cancellable;
    }

    public final void setDialog(DialogLifecycle dialog) {
        this.dialog = dialog;
    }
}

/*
 * Shows a string resource as a long toast from the context given at construction.
 */
package net.brasaro.android.utility;

import android.content.Context;
import android.widget.Toast;

public final class ToastMessenger {
    private final Context context;

    public ToastMessenger(Context context) {
        this.context = context;
    }

    public final void showToast(Integer message_res) {
        // Unboxing the Integer picks the resource-id overload of makeText.
        Toast.makeText(context, message_res, Toast.LENGTH_LONG).show();
    }
}

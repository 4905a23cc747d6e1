/*
 * Registers under key a spec with title, message, and delete and cancel buttons, and links the key
 * to a MenuItemAction for the clear-recent-searches menu item.
 */
package net.brasaro.android.ui.dialog;

import net.brasaro.android.R;

public final class ClearRecentSearchesDialog {

    public static final Object key = new Object();

    static {
        DialogConfig.Builder builder = new DialogConfig.Builder();
        builder.titleRes = R.string.recentsearches_clear;
        builder.messageRes = R.string.recentsearches_clear_message;
        builder.positiveRes = R.string.favouritesearches_dialog_delete_ok;
        builder.negativeRes = R.string.favouritesearches_dialog_delete_cancel;
        DialogRegistry.register(key, builder.build());
        DialogActionRegistry.register(key, new MenuItemAction(R.id.menuitem_clear_recent_searches));
    }
}

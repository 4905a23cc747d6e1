/*
 * Immutable bundle of a dialog key, its result callback and its menu item action, which may be
 * null.
 */
package net.brasaro.android.ui.dialog;

import net.brasaro.android.api.delegates.Func0;

public final class DialogBinding {
    public final Object key;
    public final Func0<Boolean> resultCallback;
    public final MenuItemAction action;

    DialogBinding(Object key, Func0<Boolean> resultCallback, MenuItemAction action) {
        this.resultCallback = resultCallback;
        this.key = key;
        this.action = action;
    }
}

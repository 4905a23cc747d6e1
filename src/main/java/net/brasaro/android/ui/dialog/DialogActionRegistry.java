/*
 * Maps dialog keys to MenuItemAction objects. bind bundles a key, its result callback and that
 * action into a DialogBinding, and gives a null action for a key with none registered.
 */
package net.brasaro.android.ui.dialog;

import java.util.HashMap;
import java.util.Map;

import net.brasaro.android.api.delegates.Func0;

public final class DialogActionRegistry {

    private static final Map<Object, MenuItemAction> actions = new HashMap<Object, MenuItemAction>();

    static void register(Object key, MenuItemAction action) {
        actions.put(key, action);
    }

    public static DialogBinding bind(Object key, Func0<Boolean> resultCallback) {
        return new DialogBinding(key, resultCallback, actions.get(key));
    }
}

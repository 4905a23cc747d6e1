/*
 * Holds in one static map every spec that the dialog classes register from their static blocks,
 * keyed by their key objects.
 */
package net.brasaro.android.ui.dialog;

import android.support.v4.app.FragmentManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import unnamed.StateListener;

public final class DialogRegistry {

    // mapping of keys to dialog specs
    private static final Map<Object, DialogConfig> dialogSpecs = new HashMap<Object, DialogConfig>();

    static void register(Object key, DialogConfig config) {
        dialogSpecs.put(key, config);
    }

    public static DialogLifecycle create(FragmentManager fragmentManager, StateListener listeners, DialogInfoProvider infoProvider) {
        // An unmodifiable view: specs registered later still show through it, but callers cannot
        // change the map.
        return new DialogManager(fragmentManager, Collections.unmodifiableMap(dialogSpecs), listeners, infoProvider);
    }
}

/*
 * Maps exactly one key, given at construction, to a function that produces its options.
 */
package net.brasaro.android.ui.dialog;

import java.util.HashMap;
import java.util.Map;

import net.brasaro.android.api.delegates.Func0;

public final class DialogResolverMap implements DialogInfoProvider {
    private final Map<Object, Func0<DialogOptions>> resolvers = new HashMap<Object, Func0<DialogOptions>>();

    public DialogResolverMap(Object key, Func0<DialogOptions> resolver) {
        resolvers.put(key, resolver);
    }

    @Override
    public final DialogOptions getDialogInfo(Object key) {
        // The function runs on each lookup, so the options are built fresh each time; any other
        // key gets EMPTY, which lets a chain move on.
        return resolvers.containsKey(key)
                ? resolvers.get(key).call()
                : DialogOptions.EMPTY;
    }
}

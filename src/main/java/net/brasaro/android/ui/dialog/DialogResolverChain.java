/*
 * Combines providers: getDialogInfo asks each one in the order it was added and returns the first
 * answer that is not the EMPTY instance.
 */
package net.brasaro.android.ui.dialog;

import java.util.ArrayList;
import java.util.List;

public final class DialogResolverChain implements DialogInfoProvider {
    private final List<DialogInfoProvider> resolvers = new ArrayList<DialogInfoProvider>();

    public final void addResolver(DialogInfoProvider resolver) {
        resolvers.add(resolver);
    }

    @Override
    public final DialogOptions getDialogInfo(Object key) {
        DialogOptions result = DialogOptions.EMPTY;
        for (DialogInfoProvider resolver : resolvers) {
            result = resolver.getDialogInfo(key);
            if (result != DialogOptions.EMPTY) {
                return result;
            }
        }
        // Reached when there are no resolvers or when all of them answered EMPTY; in either case
        // the result is EMPTY.
        return result;
    }
}

/*
 * Pairs a Search with its parse issues and exposes the issues through a read-only view.
 */
package unnamed;

import java.util.Collection;
import java.util.Collections;

import net.brasaro.android.api.model.Search;

public final class SearchSnapshot {
    public final Search search;
    private final Collection<ParseIssue> items;

    public SearchSnapshot(Search search, Collection<ParseIssue> items) {
        this.search = search;
        // The view wraps the given collection, so later changes the caller makes to it still show
        // through getItems.
        this.items = Collections.unmodifiableCollection(items);
    }

    public final Collection<ParseIssue> getItems() {
        return items;
    }
}

package net.brasaro.android.api.filters;

import java.io.Serializable;

/**
 * Results the user chose to hide, for example from a widget. addItem takes an element of the list
 * that SearchResult.filterTopResults returns; accepts is then asked about each candidate while
 * that list is built.
 */
public abstract class AbstractResultItemFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract boolean hasFilters();

    public abstract void addItem(Object item);

    public abstract boolean accepts(Object item);

    public final void exclude(Object item) {
        addItem(item);
    }
}

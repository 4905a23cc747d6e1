package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.brasaro.android.api.model.Filter;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.multiwindow.json.SerializableExtras;
import net.brasaro.android.api.multiwindow.json.SerializableExtrasList;

/**
 * The activity intents of the window on top, bottom first, addressed by the index each intent
 * carries. It also remembers the window's latest search: the last one set through addSearch or
 * carried by an added intent, or else the link's search that an intent opened with a link carries.
 */
public final class IntentStack {

    private static final String EXTRA_SEARCH_PARAMETERS = "EXTRA_SEARCH_PARAMETERS";
    private static final String EXTRA_SEARCH_FROM_EXTERNAL_SOURCE = "EXTRA_SEARCH_FROM_EXTERNAL_SOURCE";
    private static final String EXTRA_LAUNCHED_BY_STACK = "MULTI_WINDOW_LAUNCHED_BY_STACK_INDEX";

    private final ExtrasConverter converter;
    private final Search defaultSearch;
    private final List<Extras> entries = new ArrayList<Extras>();
    private Search lastSearch;

    public IntentStack(ExtrasConverter converter, Search defaultSearch, DeviceCapabilities capabilities) {
        this.converter = converter;
        this.defaultSearch = defaultSearch;
        this.lastSearch = defaultSearch;
    }

    public final void add(Extras extras) {
        entries.add(extras);
        noteSearch(extras);
    }

    /**
     * Replaces the entry at index; an index at or past the end appends.
     */
    public final void insert(int index, Extras extras) {
        if (index >= 0 && index < entries.size()) {
            entries.set(index, extras);
            noteSearch(extras);
        } else {
            add(extras);
        }
    }

    /**
     * Null when the index is out of range.
     */
    public final Extras get(int index) {
        return index >= 0 && index < entries.size() ? entries.get(index) : null;
    }

    /**
     * Makes search the window's latest search and puts it into every intent of the given activity
     * class, so replaying the window shows it.
     */
    public final void addSearch(String className, Search search) {
        lastSearch = search;
        for (Extras extras : entries) {
            if (extras instanceof IntentWrapper && className.equalsIgnoreCase(extras.getClassName())) {
                ((IntentWrapper) extras).putSerializableExtra(EXTRA_SEARCH_PARAMETERS, search);
            }
        }
    }

    public final Search getLastSearch() {
        return lastSearch;
    }

    /**
     * Null when there is no search.
     */
    public final Filter getFilter() {
        return lastSearch != null ? lastSearch.getFilter() : null;
    }

    public final SerializableExtrasList getExtrasList() {
        List<SerializableExtras> list = new ArrayList<SerializableExtras>(entries.size());
        for (Extras extras : entries) {
            list.add(converter.unwrap(extras));
        }
        return new SerializableExtrasList(list);
    }

    /**
     * Replaces the entries with a saved window's intents; null (a list that could not be read)
     * leaves none, and so does a list naming an activity that this build lacks.
     */
    public final void addExtras(SerializableExtrasList extrasList) {
        entries.clear();
        if (extrasList != null) {
            try {
                for (SerializableExtras serializableExtras : extrasList.getExtras()) {
                    add(converter.wrap(serializableExtras));
                }
            } catch (IllegalArgumentException e) {
                entries.clear();
            }
        }
    }

    /**
     * Forgets the window on top: its intents and its search.
     */
    public final void dropTop() {
        entries.clear();
        lastSearch = defaultSearch;
    }

    /**
     * Keeps the entries at 0..index and drops those above, whose activities are gone once the one
     * at index is showing again.
     */
    public final void discard(int index) {
        while (entries.size() > index + 1) {
            entries.remove(entries.size() - 1);
        }
    }

    public final void remove(int index) {
        if (index >= 0 && index < entries.size()) {
            entries.remove(index);
        }
    }

    /**
     * The window that the top intent was launched from, or -1.
     */
    public final int peekIndex() {
        Object index = entries.isEmpty() ? null : entries.get(entries.size() - 1).get(EXTRA_LAUNCHED_BY_STACK);
        return index instanceof Integer ? (Integer) index : -1;
    }

    /**
     * Forgets which window the intents were launched from, so back stays within this window.
     */
    public final void clear() {
        for (Extras extras : entries) {
            if (extras.get(EXTRA_LAUNCHED_BY_STACK) != null) {
                extras.putInt(EXTRA_LAUNCHED_BY_STACK, -1);
            }
        }
    }

    public final boolean isEmpty() {
        return entries.isEmpty();
    }

    public final int size() {
        return entries.size();
    }

    public final List<Extras> getAll() {
        return Collections.unmodifiableList(new ArrayList<Extras>(entries));
    }

    private void noteSearch(Extras extras) {
        Object search = extras.get(EXTRA_SEARCH_PARAMETERS);
        if (!(search instanceof Search)) {
            search = extras.get(EXTRA_SEARCH_FROM_EXTERNAL_SOURCE);
        }
        if (search instanceof Search) {
            lastSearch = (Search) search;
        }
    }
}

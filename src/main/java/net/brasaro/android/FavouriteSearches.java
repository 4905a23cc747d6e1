package net.brasaro.android;

import android.content.Context;

import com.solvito.util.Logger;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.brasaro.android.api.model.Search;

import unnamed.CalendarFactory;
import unnamed.ObjectSerializer;

/**
 * Class to persist the search state.
 * Used to store favourite searches, and maintain the order.
 */
public class FavouriteSearches {

    private static final String LOG_TAG = Logger.buildTag("Skyscanner", FavouriteSearches.class);

    private boolean dirty = false;

    private FavouriteStorage storage;

    /**
     * This object is what gets written to and read from the favourites file; its serialVersionUID
     * must match for a stored file to load.
     */
    private static class FavouriteStorage implements Serializable {
        private static final long serialVersionUID = 1924714511751705671L;
        private List<Search> favourites = new ArrayList<Search>();
        private Locale searchesBasedOnLocale;

        FavouriteStorage() {
            searchesBasedOnLocale = LocaleAwareFormatter.getLocale();
        }
    }

    private static final String FAVOURITE_FILENAME = "SkyscannerFavouriteSearches";

    public FavouriteSearches(Context context) {
        // load completely if we can
        try {
            // If refreshAndSave throws, the general catch below discards everything that was read
            // and starts empty.
            storage = (FavouriteStorage) ObjectSerializer.readObject(context.openFileInput(FAVOURITE_FILENAME));
            refreshAndSave(context);
        } catch (FileNotFoundException e) {
            // If no favourites have been stored before
            storage = new FavouriteStorage();
            // Marked dirty so the first save writes an empty favourites file.
            dirty = true;
        } catch (Exception e) {
            // We had an error reading the favourites, so revert to starting state
            storage = new FavouriteStorage();
            dirty = true;
        }
    }

    /**
     * Clear the saved favourites.
     *
     * @param context
     */
    public static void clearStorage(Context context) {
        // Deletes only the file. Live instances keep their list and write it back on their next
        // dirty save.
        context.deleteFile(FAVOURITE_FILENAME);
    }

    /**
     * Refresh the saved favourites.  Check each favourite to ensure it has up to date places.
     *
     * This method works just with places stored, it ensures they are up to date.  They may well still refer to 'out of locale' places.
     *
     * @param context
     */
    public final void refreshAndSave(Context context) {
        List<Search> toBeRemoved = new ArrayList<Search>();
        for (Search search : storage.favourites) {
            // Refresh the places stored in searches (though maybe of the wrong locale?)
            search.refreshPlaces();
            if (search.getFrom() == null || search.getTo() == null) {
                // Couldn't refresh places
                toBeRemoved.add(search);
            }
            // Set for every stored search, not only removed ones, so any non-empty list is
            // rewritten on each refresh.
            dirty = true;
        }
        if (toBeRemoved.size() > 0) {
            // Remove any searches whose places couldn't be refreshed
            storage.favourites.removeAll(toBeRemoved);
        }

        // Recorded even for an empty list, but written out only if something else marked the store
        // dirty.
        storage.searchesBasedOnLocale = LocaleAwareFormatter.getLocale();

        saveIfChanged(context);
    }

    public final void saveIfChanged(Context context) {
        // save if needed
        if (dirty) {
            FileOutputStream out;
            try {
                out = context.openFileOutput(FAVOURITE_FILENAME, Context.MODE_PRIVATE);
                ObjectSerializer.writeObject(storage, out);
                // Cleared only after a successful write; on IOException the flag stays set, so the
                // next call tries again.
                dirty = false;
            } catch (IOException e) {
                //just don't save if there's an error
            }
        }
    }

    public final void addAt(Search search, int index) {
        // Searches already present (by equals) are ignored. The index must lie within 0..size,
        // otherwise ArrayList.add throws IndexOutOfBoundsException.
        if (!storage.favourites.contains(search)) {
            if(index < 0 || index >= storage.favourites.size()) {
                // index is out of range
            }

            storage.favourites.add(index, search);
            dirty = true;
        }
    }

    /**
     * Adds the search to the front of the list.
     *
     * @param search
     */
    public final void add(Search search) {
        addAt(search, 0);
    }

    public final Search removeSearch(Search search) {
        // A search not in the list gives -1, so removeAt returns null and nothing changes.
        int index = storage.favourites.indexOf(search);
        return removeAt(index);
    }

    public final Search removeAt(int index) {
        Search search = null;
        // An out-of-range index leaves both the list and the dirty flag untouched.
        if (index >= 0 && index < storage.favourites.size()) {
            dirty = true;
            search = storage.favourites.remove(index);
        }
        return search;
    }

    public final void clear() {
        storage.favourites.clear();
        dirty = true;
    }

    public final List<Search> getTopTwo() {
        List<Search> newList = new ArrayList<Search>();

        // For example, one favourite gives a one-item list; none gives an empty list.
        int toCopy = Math.min(2, storage.favourites.size());
        for (int i = 0; i < toCopy; i++) {
            Search search = storage.favourites.get(i);
            newList.add(search);
        }
        return Collections.unmodifiableList(newList);
    }

    public final boolean contains(Search search) {
        if (storage.favourites.size() == 0) {
            return false;
        }

        return storage.favourites.contains(search);
    }

    public final List<Search> getFavourites() {
        // A read-only view over the live list, so later adds and removes show through it.
        return Collections.unmodifiableList(storage.favourites);
    }

    public final Search getFirst() {
        Search result = null;
        if (storage.favourites.size() > 0) {
            result = storage.favourites.get(0);
        }
        return result;
    }

    public final boolean isEmpty() {
        return storage.favourites.isEmpty();
    }

    /**
     * Iterates through all searches and updates all dates if they are
     * set in the past.
     *
     * @param context Needed for saving
     */
    public final void updateExpiry(Context context) {
        // An empty list returns early, so nothing is saved here.
        if(storage.favourites.size() == 0) {
            return;
        }
        Date now = CalendarFactory.currentDate();
        for(Search s : storage.favourites) {
            // The store is marked dirty only when updateDates reports a change.
            if(s.updateDates(true, now)) {
                dirty = true;
            }
        }
        saveIfChanged(context);
    }

    /**
     * Removes the favourite search 'search' and re-inserts it at its current position,
     * marking the favourites as changed.
     *
     * @param search search to re-insert
     */
    public final void reinsert(Search search) {
        // Removing and re-adding at the same index leaves the order unchanged and only marks the
        // store dirty. If the search was last, the index equals the reduced size, which add still
        // accepts.
        int index = storage.favourites.indexOf(search);
        if (index >= 0) {
            removeAt(index);
            addAt(search, index);
        }

    }
}

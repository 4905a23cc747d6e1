/*
 * Persists up to eight multi-window slots in SharedPreferences, each with four keyed values: an
 * extras list passed through the crypto resolver, a serialized Search summary, screenshot metadata
 * JSON and a last-used timestamp. Occupied slots are expected to run contiguously from 0, because
 * getCount only counts present window keys and removeMetadata compacts later slots down over a
 * deleted one. The selected index is a separate integer key; pushIndex updates it along with that
 * slot's timestamp, which getLastIndex scans for the least recently used slot. Decoded searches
 * are cached per index, so moving slots must clear the cache.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import com.solvito.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.multiwindow.json.MultiWindowScreenshotMetadata;
import net.brasaro.android.api.multiwindow.json.SerializableExtrasList;

public final class MultiWindowPreferences implements MultiWindowStore {

    private final JsonMapper jsonMapper;
    private final SearchSerializer searchSerializer;
    private final StringResolver crypto;
    private final SharedPreferences prefs;


    private final static String logTag = AppConstants.TAG;

    /**
     * Built once in the static block and shared by all instances; slot i uses suffix i in all four
     * lists, so the lists stay index-aligned.
     */
    private static List<String> windowKeys = new ArrayList<String>(8);
    private static List<String> summaryKeys = new ArrayList<String>(8);
    private static List<String> screenshotKeys = new ArrayList<String>(8);
    private static List<String> lastUsedKeys = new ArrayList<String>(8);

    static {
        for (int i = 0; i < 8; i++) {
            windowKeys.add("MULTIWINDOW_WINDOW_" + i);
            summaryKeys.add("MULTIWINDOW_SUMMARY_" + i);
            screenshotKeys.add("MULTIWINDOW_SCREENSHOT_" + i);
            lastUsedKeys.add("MULTIWINDOW_LAST_USED_" + i);
        }
    }

    /**
     * Keyed by slot index, so entries go stale whenever slots shift.
     */
    @SuppressLint("UseSparseArrays")
    private final Map<Integer, Search> searchCache = new HashMap<Integer, Search>(8);

    public MultiWindowPreferences(SharedPreferences prefs,
                                  JsonMapper jsonMapper,
                                  SearchSerializer searchSerializer,
                                  StringResolver crypto) {
        this.prefs = prefs;
        this.crypto = crypto;
        this.searchSerializer = searchSerializer;
        this.jsonMapper = jsonMapper;
    }

    @Override
    public int getCount() {
        int windowCount = 0;
        for (String key : windowKeys) {
            if (prefs.contains(key)) {
                windowCount++;
            }
        }
        return windowCount;
    }

    @Override
    public SerializableExtrasList getExtras(int index) {

        SerializableExtrasList listToReturn = SerializableExtrasList.EMPTY;

        // Missing, blank, or empty-after-encode data all yield SerializableExtrasList.EMPTY rather
        // than null.
        if (isValidIndex(index)) {
            String rawPrefs = prefs.getString(windowKeys.get(index), "");
            if (!StringUtils.isBlank(rawPrefs)) {
                // Stored strings come from crypto.resolve in setExtras; here crypto.encode turns
                // them into the JSON handed to the mapper.
                String json = crypto.encode(rawPrefs);
                if (json != null && json.length() > 0) {
                    listToReturn = jsonMapper.deserialize(json, SerializableExtrasList.class);
                }
            }
        }

        String logMessage = "Loaded stack " + index;

        return listToReturn;

    }

    @Override
    public void setExtras(int index, SerializableExtrasList stack) {

        // Out-of-range indexes write nothing; commit() writes synchronously, so a following read
        // sees the new value.
        if (isValidIndex(index)) {
            String logMessage = "Saved stack " + index;
            prefs.edit()
                    .putString(windowKeys.get(index), crypto.resolve(jsonMapper.serialize(stack)))
                    .commit();
        } else {
            String logMessage = "Tried to save invalid stack: " + index;
        }

    }

    @Override
    public int getTopIndex() {
        return prefs.getInt("MULTIWINDOW_SELECTED_WINDOW", 0);
    }

    @Override
    public int getLastIndex() {
        int coolestWindow = 0;
        // Starting from the current time means any stored past time beats it; with no occupied
        // slot the result stays 0.
        long oldestTimestamp = new Date().getTime();
        long lastUsedTimestamp;

        for (int i = 0; i < 8; i++) {

            if (prefs.contains(windowKeys.get(i))) {
                // A slot with no timestamp reads as -1 and wins; the strict comparison keeps the
                // lower index on ties. Example: times 500, 300 and none in slots 0 to 2 give slot
                // 2.
                lastUsedTimestamp = prefs.getLong(lastUsedKeys.get(i), -1);
                if (lastUsedTimestamp < oldestTimestamp) {
                    coolestWindow = i;
                    oldestTimestamp = lastUsedTimestamp;
                }
            }
        }
        String logMessage = "querying for lastUsedWindow returning " + coolestWindow;
        return coolestWindow;
    }

    @Override
    public void pushIndex(int windowNumber) {
        long now = new Date().getTime();

        String logMessage = "Saving selected stack: " + windowNumber;

        // Writes only when the selection changes, so reselecting the current window leaves its
        // last-used time unchanged; windowNumber must be 0 to 7 or lastUsedKeys.get throws
        // IndexOutOfBoundsException.
        if (prefs.getInt("MULTIWINDOW_SELECTED_WINDOW", 0) != windowNumber) {
            prefs.edit()
                    .putInt("MULTIWINDOW_SELECTED_WINDOW", windowNumber)
                    .putLong(lastUsedKeys.get(windowNumber), now)
                    .commit();
        }
    }

    @Override
    public void removeMetadata(int index) {

        if (isValidIndex(index)) {

            // The old extras string is handed to crypto.discard before its slot is overwritten or
            // removed.
            String selectedSearchToDelete = prefs.getString(windowKeys.get(index), "");
            crypto.discard(selectedSearchToDelete);

            int windowCount = getCount();
            // All edits go into one editor and are committed together, so reads in the loop still
            // see old values and each copy takes its source before it is overwritten. Example:
            // with 4 windows, deleting index 1 copies slot 2 to 1 and 3 to 2, then removes slot 3.
            SharedPreferences.Editor editor = prefs.edit();

            // shift windows after the deleted window down one place
            for (int j = index + 1; j < windowCount; j++) {
                editor.putString(windowKeys.get(j - 1), prefs.getString(windowKeys.get(j), ""));
                editor.putString(summaryKeys.get(j - 1), prefs.getString(summaryKeys.get(j), ""));
                editor.putString(screenshotKeys.get(j - 1), prefs.getString(screenshotKeys.get(j), ""));
                editor.putLong(lastUsedKeys.get(j - 1), prefs.getLong(lastUsedKeys.get(j), 0));
            }

            if (windowCount > 0) {
                editor.remove(windowKeys.get(windowCount - 1));
                editor.remove(summaryKeys.get(windowCount - 1));
                editor.remove(screenshotKeys.get(windowCount - 1));
                editor.remove(lastUsedKeys.get(windowCount - 1));
            }

            // Still reads the pre-commit selection. A deleted selected window falls back to 0; a
            // later selection moves down one, so selection 3 becomes 2 after deleting 1.
            int newSelectedWindow = getTopIndex();

            if (newSelectedWindow == index) {
                newSelectedWindow = 0;
            } else if (newSelectedWindow > index) {
                newSelectedWindow--;
            }
            editor.putInt("MULTIWINDOW_SELECTED_WINDOW", Math.max(0, newSelectedWindow));

            editor.commit();

            // Cached searches are keyed by the old slot positions, so all are dropped.
            searchCache.clear();

            String logMessage = "Deleted stack: " + index;

        } else {
            String logMessage = "Tried to delete invalid stack: " + index;
        }
    }

    @Override
    public void setSearch(int index, Search searchToSave) {
        prefs.edit()
                .putString(summaryKeys.get(index), searchSerializer.serialize(searchToSave))
                .commit();
        searchCache.put(index, searchToSave);
    }

    @Override
    public Search getSearch(int index) {
        Search foundSearch = null;
        if (searchCache.containsKey(index)) {
            foundSearch = searchCache.get(index);
        } else {
            String searchJson = prefs.getString(summaryKeys.get(index), "");
            if (!StringUtils.isBlank(searchJson)) {
                foundSearch = searchSerializer.deserialize(searchJson);
                searchCache.put(index, foundSearch);
            }
        }
        // A missing summary yields a fresh Search.createToCurrentPlace() on each call; that
        // fallback is not cached.
        return foundSearch != null ? foundSearch : Search.createToCurrentPlace();
    }

    @Override
    public void setMetadata(int screenshotForIndex, MultiWindowScreenshotMetadata data) {
        prefs.edit()
                .putString(screenshotKeys.get(screenshotForIndex), jsonMapper.serialize(data))
                .commit();
    }

    @Override
    public MultiWindowScreenshotMetadata getMetadata(int windowIndex) {
        String searchJson;
        String key = screenshotKeys.get(windowIndex);


        String logMessage = "LoadScreenshotForKey: " + key;

        searchJson = prefs.getString(key, "");

        MultiWindowScreenshotMetadata ms = null;

        if (!StringUtils.isBlank(searchJson)) {
            ms = jsonMapper.deserialize(searchJson, MultiWindowScreenshotMetadata.class);
        }

        // Missing or blank data, or a null from the mapper, gives the shared EMPTY instance.
        if (ms == null) {
            ms = MultiWindowScreenshotMetadata.EMPTY;
        }

        return ms;

    }

    private static boolean isValidIndex(int windowId) {
        return windowId < windowKeys.size();
    }
}

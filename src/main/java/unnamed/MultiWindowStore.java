package unnamed;

import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.multiwindow.json.MultiWindowScreenshotMetadata;
import net.brasaro.android.api.multiwindow.json.SerializableExtrasList;

/**
 * Persisted state of the windows, addressed by window index: each window's saved intent extras,
 * its search and its screenshot metadata, plus which window is on top.
 */
public interface MultiWindowStore {
    int getCount();

    SerializableExtrasList getExtras(int index);

    void setExtras(int index, SerializableExtrasList extras);

    int getTopIndex();

    /** Makes the window the top one. */
    void pushIndex(int index);

    /** The least recently used window. */
    int getLastIndex();

    /** Removes the window; later windows move down one index. */
    void removeMetadata(int index);

    void setSearch(int index, Search search);

    Search getSearch(int index);

    void setMetadata(int index, MultiWindowScreenshotMetadata metadata);

    MultiWindowScreenshotMetadata getMetadata(int index);
}

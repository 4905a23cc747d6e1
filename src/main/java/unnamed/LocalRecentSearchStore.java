package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.socialskyscanner.RemoteSearch;

/**
 * Recent searches kept on the device as a serialized list of Search objects, newest first, in the
 * app's files directory. RecentSearchManager takes them over into its own file and then clears them.
 */
public final class LocalRecentSearchStore implements SearchCache {

    private static final String FILE_NAME = "RecentSearches";

    private final Context context;

    public LocalRecentSearchStore(final Context context) {
        this.context = context;
    }

    @Override
    public final boolean hasCachedSearches() {
        return this.context.getFileStreamPath(FILE_NAME).exists();
    }

    /**
     * An unreadable file gives an empty list. The entries have no remote id yet.
     */
    @Override
    public final List<RemoteSearch> getCachedSearches() {
        final List<RemoteSearch> result = new ArrayList<RemoteSearch>();
        try {
            @SuppressWarnings("unchecked")
            final List<Search> searches = (List<Search>) ObjectSerializer.readObject(this.context.openFileInput(FILE_NAME));
            final Date now = new Date();
            for (final Search search : searches) {
                result.add(new RemoteSearch(now, "", search));
            }
        } catch (final Exception e) {
            // nothing readable to take over
        }
        return result;
    }

    @Override
    public final void clear() {
        this.context.deleteFile(FILE_NAME);
    }
}

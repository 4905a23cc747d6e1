/*
 * Stores a window's two screenshots in a Cache under names built from one generated id, and later
 * reads or deletes them through the metadata that saving returns. Every cache address is built by
 * uriOf, so the UriProvider decides where each name is stored.
 */
package unnamed;

import android.net.Uri;

import com.solvito.android.storage.Cache;
import com.solvito.android.storage.CacheAccessError;

import java.io.InputStream;

import net.brasaro.android.api.multiwindow.json.MultiWindowScreenshotMetadata;

/**
 * Keeps the two screenshots of a window as files in the window cache; the metadata names them.
 */
public final class ScreenshotStore {

    private final Cache cache;
    private final UriProvider uris;
    private final IdGenerator names;

    public ScreenshotStore(Cache cache, UriProvider uris, IdGenerator names) {
        this.cache = cache;
        this.uris = uris;
        this.names = names;
    }

    /**
     * Returns EMPTY when either file could not be written; nothing is left behind then.
     */
    public final MultiWindowScreenshotMetadata saveScreenshot(InputStream screenshot, InputStream secondary) {
        String name = names.generate();
        // Both names share the generated id: an id "abc" gives "abc.jpg" and "abc-2.jpg".
        MultiWindowScreenshotMetadata metadata = new MultiWindowScreenshotMetadata(name + ".jpg", name + "-2.jpg");
        try {
            cache.write(uriOf(metadata.getScreenshot()), screenshot);
            cache.write(uriOf(metadata.getSecondaryScreenshot()), secondary);
        } catch (CacheAccessError e) {
            // If the second write fails, the first file has already been written, so both names
            // are deleted before the result falls back to EMPTY.
            deleteScreenshot(metadata);
            metadata = MultiWindowScreenshotMetadata.EMPTY;
        }
        return metadata;
    }

    /**
     * The primary screenshot, or null when there is none.
     */
    public final InputStream loadScreenshot(MultiWindowScreenshotMetadata metadata) {
        InputStream stream = null;
        if (metadata.getScreenshot() != null) {
            Uri uri = uriOf(metadata.getScreenshot());
            // A missing file returns null without calling open; a failure inside open also returns
            // null rather than throwing.
            if (cache.exists2(uri)) {
                try {
                    stream = cache.open(uri);
                } catch (CacheAccessError e) {
                    stream = null;
                }
            }
        }
        return stream;
    }

    public final void deleteScreenshot(MultiWindowScreenshotMetadata metadata) {
        // Each name is checked on its own, so metadata that holds only one name deletes only that
        // file.
        if (metadata.getScreenshot() != null) {
            cache.delete(uriOf(metadata.getScreenshot()));
        }
        if (metadata.getSecondaryScreenshot() != null) {
            cache.delete(uriOf(metadata.getSecondaryScreenshot()));
        }
    }

    private Uri uriOf(String name) {
        return uris.getUriFor(name);
    }
}

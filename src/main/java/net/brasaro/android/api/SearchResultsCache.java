/*
 * Keeps raw search responses on disk for 29 minutes, keyed by Search.toKey(). An index map of key
 * to store time is serialized to one index file. Each response is written to its own
 * SearchResultsCacheEntry file and held in the entries map once it has been put or loaded. Changes
 * mark the index dirty or an entry pendingWrite, and flush writes whatever is marked; removals
 * delete the entry file directly. Public methods are synchronized, and the private helpers are
 * called only from them or from the constructor.
 */
package net.brasaro.android.api;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.solvito.util.Logger;

import net.brasaro.android.api.model.Search;

import unnamed.ObjectSerializer;

public class SearchResultsCache {

    private static SearchResultsCache instance;
    private static final String logTag = Logger.buildTag("Skyscanner", SearchResultsCache.class);
    private File cacheDir;
    private Map<String, Long> index;
    private Map<String, SearchResultsCacheEntry> entries = new HashMap<String, SearchResultsCacheEntry>();
    private File indexFile;
    /**
     * True when the in-memory index differs from the index file; flush clears it only after a
     * successful write.
     */
    private boolean dirty = false;

    private SearchResultsCache(Context context) {
        this.cacheDir = context.getCacheDir();
        this.indexFile = new File(this.cacheDir, "SearchResultsCacheIndex");
        try {
            // A missing index file starts an empty index and writes it at once. Any read failure
            // is reported as TechnicalSearchCacheError and also starts empty, so entry files
            // written earlier are no longer listed.
            if (this.indexFile.exists()) {
                //noinspection unchecked
                this.index = (Map<String, Long>) ObjectSerializer.readObject(this.indexFile);
            } else {
                this.index = new HashMap<String, Long>();
                this.dirty = true;
                this.flush();
            }
        } catch (Exception e) {
            Map<String, String> attributes = new HashMap<String, String>();
            attributes.put("Name", e.getClass().getName());
            attributes.put("Reason", e.getMessage());
            AnalyticsEvents.track("TechnicalSearchCacheError", attributes);

            this.index = new HashMap<String, Long>();
            this.dirty = true;
            this.flush();
        }
    }

    public synchronized static SearchResultsCache getInstance(Context context) {
        if (instance == null)
            instance = new SearchResultsCache(context);
        return instance;
    }

    /**
     * If getInstance has not run yet, only the index file is deleted.
     */
    public synchronized static void clearAll(Context context){
        // Entry files are not deleted here, but with the index cleared get no longer finds them.
        // The class lock guards instance, and the instance lock guards the two maps.
        File indexFile = new File(context.getCacheDir(), "SearchResultsCacheIndex");
        indexFile.delete();

        if (instance != null) {
            synchronized (instance) {
                instance.index.clear();
                instance.entries.clear();
            }
        }
    }

    private void flush() {
        // A failed index write keeps dirty true, and a failed entry write keeps pendingWrite true,
        // so each is retried on the next flush.
        if (dirty) {
            try {
                ObjectSerializer.writeObject(index, indexFile);
                dirty = false;
            } catch (IOException e) {
                Map<String, String> attributes = new HashMap<String, String>();
                attributes.put("Name", e.getClass().getName());
                attributes.put("Reason", e.getMessage());
                AnalyticsEvents.track("TechnicalSearchCacheError", attributes);
            }
        }

        for (Map.Entry<String, SearchResultsCacheEntry> e : entries.entrySet()) {
            SearchResultsCacheEntry entry = e.getValue();
            if (entry.pendingWrite) {
                File file = new File(cacheDir, entry.fileName);
                try {
                    ObjectSerializer.writeObject(entry, file);
                    entry.pendingWrite = false;
                } catch (IOException ex) {
                    Map<String, String> attributes = new HashMap<String, String>();
                    attributes.put("Name", ex.getClass().getName());
                    attributes.put("Reason", ex.getMessage());
                    AnalyticsEvents.track("TechnicalSearchCacheError", attributes);
                }
            }
        }
    }

    public final synchronized void put(Search search, byte[] data, String pollUrl) {
        // Putting the same key again replaces both its timestamp and its in-memory entry; the
        // flush below rewrites the entry file.
        String key = search.toKey();

        // enter key in index
        index.put(key, System.currentTimeMillis());
        dirty = true;

        // create cache entry
        String fileName = "SearchResultsCacheEntry_" + key;
        SearchResultsCacheEntry cacheEntry = new SearchResultsCacheEntry(data, pollUrl);
        cacheEntry.fileName = fileName;
        cacheEntry.pendingWrite = true;
        entries.put(key, cacheEntry);

        // flush pending changes to disk
        flush();
    }

    public final synchronized SearchResultsCacheEntry get(Search search) {
        String key = search.toKey();
        Long time = index.get(key);
        SearchResultsCacheEntry cacheEntry = null;
        if (time != null) {
            // Example: an entry put 30 minutes ago has age 1,800,000 ms, which is not below
            // 1,740,000, so it counts as a miss and is removed. A key never put returns null
            // without any event.
            long age = System.currentTimeMillis() - time;
            // entries are valid for 29 minutes
            if (age < (1000 * 1740)) {
                cacheEntry = loadEntry(key);
                if (cacheEntry != null) {
                    AnalyticsEvents.trackEvent("TechnicalSearchCacheHit");
                }
            } else {
                AnalyticsEvents.trackEvent("TechnicalSearchCacheMiss");
                removeEntry(key);
                flush();
            }
        }
        return cacheEntry;
    }

    private SearchResultsCacheEntry loadEntry(String key) {
        boolean remove = true;

        SearchResultsCacheEntry cacheEntry = entries.get(key);
        if (cacheEntry == null) {
            File file = new File(cacheDir, "SearchResultsCacheEntry_" + key);
            try {
                cacheEntry = (SearchResultsCacheEntry) ObjectSerializer.readObject(file);
                // A loaded entry stays in memory, so later gets for the key skip the disk read.
                entries.put(key, cacheEntry);
            } catch (Exception e) {
                Map<String, String> attributes = new HashMap<String, String>();
                attributes.put("Name", e.getClass().getName());
                attributes.put("Reason", e.getMessage());
                AnalyticsEvents.track("TechnicalSearchCacheError", attributes);
                // do not remove entries when they can't be read
                remove = false;
            }
        }

        if (cacheEntry != null && cacheEntry.pollUrl != null) {
            String pollUrlState = "cacheEntry.pollUrl = " + cacheEntry.pollUrl;

            boolean contains = cacheEntry.pollUrl.contains("v1.1/");
            String containsState = "contains = " + contains;
            // only entries whose poll url lacks "v1.1/" are kept
            if (!contains)
                remove = false;
        }

        // Example: a readable entry with a null poll URL, or one containing "v1.1/", is deleted
        // from index, memory and disk, and the caller sees null. An unreadable file leaves its
        // index key in place, so the next get tries the file again.
        if (remove) {
            removeEntry(key);
            flush();
            cacheEntry = null;
        }

        return cacheEntry;
    }

    /**
     * Does not flush; callers flush afterwards so the index file reflects the removal.
     */
    private void removeEntry(String key) {
        index.remove(key);
        dirty = true;
        entries.remove(key);
        new File(cacheDir, "SearchResultsCacheEntry_" + key).delete();
    }

    public final synchronized void expireOld() {
        expire(true);
    }

    public final synchronized void expireAll() {
        expire(false);
    }

    private void expire(boolean checkTime) {
        // Keys are collected first because removeEntry changes index, which must not be modified
        // while its entry set is being iterated.
        List<String> remove = new ArrayList<String>();
        for (Map.Entry<String, Long> e : index.entrySet()) {
            boolean timeExceeded = false;
            if (checkTime) {
                long age = System.currentTimeMillis() - e.getValue();
                if (age >= (1000 * 1740))
                    timeExceeded = true;
            }
            if (!checkTime || timeExceeded)
                remove.add(e.getKey());
        }

        for (String key : remove)
            removeEntry(key);

        flush();
    }

    /**
     * Only the in-memory copies are dropped. The index and files stay, so a later get within the
     * age limit reloads the entry from disk.
     */
    public final synchronized void clearMemory() {
        entries.clear();
    }
}

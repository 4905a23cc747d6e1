/*
 * Serializable record of one cached response, its poll URL and its creation time, each stored in
 * its own file by SearchResultsCache.
 */
package net.brasaro.android.api;

import java.io.Serializable;

public class SearchResultsCacheEntry implements Serializable {
    private static final long serialVersionUID = -5016685572751988271L;
    /**
     * Transient, so an entry read back from disk starts with no write pending.
     */
    public transient boolean pendingWrite = false;
    public String fileName;
    public long time;
    public byte data[];
    public String pollUrl;

    public SearchResultsCacheEntry() {
    }

    public SearchResultsCacheEntry(byte[] data, String pollUrl) {
        time = System.currentTimeMillis();
        this.data = data;
        this.pollUrl = pollUrl;
    }
}

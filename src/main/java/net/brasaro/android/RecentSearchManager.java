/*
 * Keeps the recent searches in memory, newest first, and writes them to a file through the store
 * when saveIfDirty runs with the dirty flag set. Mutators only change the list and set dirty, so
 * callers must call saveIfDirty to persist them. load and the remote import callback save straight
 * away. load prefers searches left in the cache, clearing the cache after copying them, and
 * otherwise reads the file and trims it to the current limit. addSearch always passes the search
 * to the remote service. Removals and clears reach it only when the user is logged in.
 */
package net.brasaro.android;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import com.solvito.util.Logger;

import net.brasaro.android.api.AppConfiguration;
import net.brasaro.android.api.delegates.Action1;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.SearchCriteria;
import net.brasaro.android.api.socialskyscanner.ImportRecentSearchesResult;
import net.brasaro.android.api.socialskyscanner.LogoutListener;
import net.brasaro.android.api.socialskyscanner.RecentSearchList;
import net.brasaro.android.api.socialskyscanner.RemoteSearch;
import net.brasaro.android.api.socialskyscanner.RecentSearchService;
import net.brasaro.android.api.socialskyscanner.SearchSocialLauncher;
import net.brasaro.android.api.socialskyscanner.SocialLogoutHandler;
import net.brasaro.android.api.socialskyscanner.SocialLoginApi;

import unnamed.CalendarFactory;
import unnamed.DeviceCapabilities;
import unnamed.RecentSearchStore;
import unnamed.SearchCache;

public class RecentSearchManager {
    private static final String LOG_TAG = Logger.buildTag("Farescout", RecentSearchManager.class);

    /**
     * Newest first: addSearch inserts at the head and trims from the tail.
     */
    private final LinkedList<RemoteSearch> searches;
    private final SocialLoginApi userSettings;
    private final RecentSearchService remoteSync;

    private final SearchCache cache;
    private final RecentSearchStore store;
    private final File file;

    /**
     * Set by every change to searches and cleared only by a successful save, so a failed save is
     * retried on the next saveIfDirty.
     */
    private boolean dirty;

    public RecentSearchManager(final RecentSearchService remoteSync, final SocialLoginApi userSettings,
                           final File file, final SearchCache cache, final RecentSearchStore store) {
        this.searches = new LinkedList<RemoteSearch>();
        this.dirty = false;

        this.userSettings = userSettings;
        this.remoteSync = remoteSync;

        this.file = file;
        this.cache = cache;
        this.store = store;
    }

    public final void saveIfDirty() {
        if (this.dirty) {
            try {
                // On IOException the flag stays set, and the changes remain pending in memory.
                this.store.save(this.searches, this.file);
                this.dirty = false;
            } catch (final IOException e) {
                // Unable to save the new values, they may be lost
            }
        }
    }

    public final void load() {
        this.searches.clear();

        // Cached searches win over the file. They are cleared once copied, so they are imported
        // only once and written to the file right away.
        if (this.cache.hasCachedSearches()) {
            final List<RemoteSearch> cachedSearches = this.cache.getCachedSearches();
            this.searches.addAll(cachedSearches);

            this.cache.clear();

            this.dirty = true;
            this.saveIfDirty();
        } else {
            List<RemoteSearch> toAdd = null;
            final int maxRecentSearches = this.maxRecentSearches();
            final List<RemoteSearch> loadedSearches = this.store.load(this.file);

            // Example: when logged out the limit is 5, so 8 loaded entries keep only the first 5
            // as loaded.
            if (loadedSearches.size() > maxRecentSearches) {
                toAdd = new ArrayList<RemoteSearch>(maxRecentSearches);
                for (int i = 0; i < maxRecentSearches; ++i) {
                    toAdd.add(loadedSearches.get(i));
                }
            } else {
                toAdd = loadedSearches;
            }

            this.searches.addAll(toAdd);

            // Identity check: the file is rewritten only when trimming built a new list.
            if (toAdd != loadedSearches) {
                this.dirty = true;
                this.saveIfDirty();
            }
        }
    }


    public final void removeInvalid() {
        // Matches are collected first and removed after the loop, because removing from the
        // LinkedList while iterating it would throw ConcurrentModificationException.
        final List<Object> toRemove = new ArrayList<Object>();

        for (final RemoteSearch entry : this.searches) {
            // Places are refreshed before the check, so an entry is dropped only if from or to is
            // still null afterwards.
            entry.search.refreshPlaces();

            if (entry.search.getFrom() == null || entry.search.getTo() == null) {
                toRemove.add(entry);
            }
        }

        if (toRemove.size() > 0) {
            this.searches.removeAll(toRemove);
            this.dirty = true;
        }
    }

    /**
     * Adds the given search to the recent searches, and removes old entries up to the max recent search count.
     * 25 searches are allowed when the user is logged in (subject to build flags), otherwise 5.
     */
    public final void addSearch(final Search search, final SocialLogoutHandler logoutHandler) {
        // The search goes to the remote service before the local update, whether or not the user
        // is logged in.
        this.remoteSync.submitSearch(search, logoutHandler);

        // An empty remote id is used for a search not seen before.
        String remoteId = "";
        for (final RemoteSearch existing : this.searches) {
            if (existing.search.equals(search)) {
                // An existing entry keeps its remote id and is moved to the front of the queue
                this.searches.remove(existing);
                remoteId = existing.id;
                break;
            }
        }

        this.searches.addFirst(new RemoteSearch(new Date(), remoteId, search));

        // Only one entry was added, so at most one is dropped from the oldest end.
        if (this.searches.size() > this.maxRecentSearches()) {
            this.searches.removeLast();
        }

        this.dirty = true;
    }

    private int maxRecentSearches() {
        return this.userSettings.isLoggedIn() && !AppConfiguration.chineseBuild && AppConfiguration.sessionFlag ? 25 : 5;
    }

    public final boolean isEmpty() {
        return this.searches.isEmpty();
    }

    public final List<RemoteSearch> getSearches() {
        // Read-only view over the live list: it reflects later changes and throws on any attempt
        // to modify it.
        return Collections.unmodifiableList(this.searches);
    }

    public final void loadSearches(final Action1<List<RemoteSearch>> onRecentSearches,
                                   final Action1<ImportRecentSearchesResult> onImportResult,
                                   final SearchSocialLauncher searchSocialLauncher) {

        // When logged out nothing happens, and neither callback is called.
        if (this.userSettings.isLoggedIn()) {
            final RecentSearchManager self = this;

            this.remoteSync.importRecentSearches(new Action1() {
                @Override
                public final void call(final Object item) {
                    final RecentSearchList searchList = (RecentSearchList) item;

                    // Local entries are replaced, not merged. A null result leaves the list empty,
                    // and the list is saved before the callback sees it.
                    self.searches.clear();

                    if (searchList != null) {
                        for (final RemoteSearch remote : searchList.getItems()) {
                            self.searches.add(remote);
                        }
                    }

                    self.dirty = true;
                    self.saveIfDirty();

                    onRecentSearches.call(self.getSearches());
                }
            }, onImportResult, searchSocialLauncher);
        }
    }

    /**
     * Walks in newest-first order and returns the first entry whose search is a Search. Returns
     * null when the list is empty or no entry qualifies.
     */
    public final Search getLastSearch() {
        Search last = null;

        final Iterator<RemoteSearch> it = this.searches.iterator();
        while (last == null && it.hasNext()) {
            final RemoteSearch entry = it.next();
            if (entry.search instanceof Search) {
                last = (Search) entry.search;
            }
        }

        return last;
    }

    public final void checkExpiry() {
        if (!this.searches.isEmpty()) {
            final Date horizon = CalendarFactory.today();
            for (final RemoteSearch entry : this.searches) {
                // Each entry's dates are updated against today, and the list becomes dirty if any
                // entry reports a change.
                if (entry.search.updateDates(true, horizon)) {
                    this.dirty = true;
                }
            }
        }
    }

    public final void removeSearch(final SearchCriteria search, final SearchSocialLauncher searchSocialLauncher) {
        RemoteSearch remoteSearch = null;

        for (final RemoteSearch existing : this.searches) {
            if (existing.search.equals(search)) {
                remoteSearch = existing;
                break;
            }
        }

        // The remote request needs both a logged-in user and a matching entry whose id can be
        // sent.
        if (this.userSettings.isLoggedIn() && remoteSearch != null) {
            this.remoteSync.submitRequest(remoteSearch.id, searchSocialLauncher, DeviceCapabilities.getInstance());
        }

        this.searches.remove(remoteSearch);

        // Dirty is set even when no entry matched, so the next saveIfDirty rewrites the file.
        this.dirty = true;
    }

    public final void clearAll(final LogoutListener logoutHandler) {
        if (this.userSettings.isLoggedIn()) {
            // When logged in, the remote service is called with the logout handler before the
            // local clear. The emptied list is written only on the next saveIfDirty.
            this.remoteSync.loadRecentSearches(logoutHandler);
        }

        this.searches.clear();
        this.dirty = true;
    }
}

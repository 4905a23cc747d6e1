/*
 * Tracks search results in memory by id, each with its search, creation time and optional expiry,
 * and shows a dialog when tracked results expire. saveSearch records a search, setTimestamp then
 * sets its expiry, and getTimestamp reports the expiry, falling back to half an hour after
 * creation or after now. storeInstallId must follow setTimestamp for the same id: it schedules a
 * timer task at the expiry that posts a refresh-or-new-search dialog through a Handler. reset
 * cancels the timer and closes the dialog; the entries map is not synchronized, while the handler
 * shared with the timer thread is guarded by lock.
 */
package net.brasaro.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import com.solvito.util.DateUtils;
import com.solvito.util.Logger;

import net.brasaro.android.activity.ItineraryResultsActivity;
import net.brasaro.android.activity.RealSearchActivity;
import net.brasaro.android.api.model.Filter;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.searchresults.SearchResultStore;
import net.brasaro.android.api.searchresults.SearchResultStoreHolder;

import unnamed.MultiWindowStack;

public class SearchExpiryTimer implements SearchResultStore, InstallIdentifierStore {
    private static final String logTag = Logger.buildTag("ExampleTravel", SearchExpiryTimer.class);
    private final Map<UUID, CacheEntry> entries = new HashMap<UUID, CacheEntry>();
    Dialog dialog = null;
    Handler handler;
    /**
     * Guards handler, which the timer thread reads and reset clears from the caller's thread.
     */
    final Object lock = new Object();
    private Timer timer;

    @Override
    public final void saveSearch(UUID searchGuid, Search search, boolean force) {
        log(searchGuid, "setting search");

        if (force) {
            log(searchGuid, "forcing clear");
        }

        CacheEntry existing = this.entries.get(searchGuid);
        Date existingExpiry;
        // An existing expiry is carried over only when the same search is saved again without
        // force; a new or changed search, or force, starts with no expiry, while the creation time
        // is always reset to now.
        if (existing != null && search.isEqualTo(existing.search) && !force) {
            existingExpiry = existing.expiry;
            log(searchGuid, "updating expiry time to " + existingExpiry);
        } else {
            existingExpiry = null;
        }

        this.entries.put(searchGuid, new CacheEntry(existingExpiry, new Date(), search));
    }

    @Override
    public final void setTimestamp(UUID searchGuid, Date expiry) {
        log(searchGuid, "updating expiry time");
        CacheEntry existing = this.entries.get(searchGuid);
        // An expiry can only be set on a search already saved; otherwise the call is logged and
        // has no effect.
        if (existing != null) {
            this.entries.put(searchGuid, new CacheEntry(expiry, existing.created, existing.search));
            log(searchGuid, "updated expiry time to " + expiry);
        } else {
            log(searchGuid, "failed, no entry found");
        }

    }

    @Override
    public final void removeResults(UUID searchGuid) {
        log(searchGuid, "cancelling");
        this.entries.remove(searchGuid);
    }

    @Override
    public final Date getTimestamp(UUID executionId) {
        // if we don't know, derive the expiry from the current time
        Date expiry = DateUtils.addHalfHour(new Date());
        // Example: an entry created at 10:00 with no expiry yields 10:30, an entry with an expiry
        // yields it unchanged, and an unknown id yields now plus half an hour.
        CacheEntry entry = this.entries.get(executionId);
        if (entry != null) {
            // if we know the expiry date precisely, we will return that
            if (entry.expiry != null) {
                expiry = entry.expiry;
            } else if (entry.created != null) {
                // we don't have an expiry, so we derive it from the creation date
                expiry = DateUtils.addHalfHour(entry.created);
            }
        }
        return expiry;
    }

    private void setHandler(Handler handler) {
        synchronized (lock) {
            this.handler = handler;
        }
    }

    @Override
    public final boolean storeInstallId(final Context context, final UUID exId) {
        // Cancels any earlier timer and dialog first, so at most one expiry dialog is pending at a
        // time.
        reset();

        log(exId, "scheduling dialog");

        final CacheEntry entry = this.entries.get(exId);
        // Returns true only when a timer was scheduled, which needs an entry whose expiry was set
        // through setTimestamp.
        if (entry != null && entry.expiry != null) {
            this.timer = new Timer();
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one, and the dialog is later shown on that thread.
            this.setHandler(new Handler());

            TimerTask task = new TimerTask() {
                @Override
                public final void run() {
                    log(exId, "running timer task");
                    final String expiredMessage = context.getString(R.string.searchresults_refresh_resultsarexold);

                    // to get called back here, we must have already had
                    // expiry set
                    Date expiry = entry.expiry;
                    if (expiry == null) {
                        log(exId, "expiry time has been wiped since this timer started ");
                        return;
                    }

                    long diffInMillis = new Date().getTime() - expiry.getTime();
                    log(exId, "timediff = " + diffInMillis);
                    // Minutes since expiry plus thirty; e.g. a task that fires 2,000 ms after
                    // expiry gives (2000 + 1,800,000) / 60,000 = 30.
                    final int diffInMinutes = ((int) diffInMillis + 1000 * 60 * 30) / (1000 * 60);

                    synchronized (lock) {
                        // A null handler means reset has run, so no dialog is posted; holding lock
                        // keeps reset from clearing it between this check and the post.
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    // The dialog is stored so reset can dismiss it; it is not
                                    // cancelable, so the user must pick one of the two buttons.
                                    dialog = builder
                                            .setTitle(R.string.searchresults_refresh_oldresults)
                                            .setMessage(
                                                    String.format(expiredMessage, LocaleAwareFormatter.formatElapsed(diffInMinutes)))
                                            .setPositiveButton(R.string.searchresults_refresh_refresh,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            // Refresh clears the expired flag and drops these
                                                            // results, then reopens the results screen with the
                                                            // same search, clearing activities above it.
                                                            AppSettings.getRefreshedInstance().clearCurrentSearchExpired();
                                                            removeResults(exId);

                                                            Intent intent = new Intent(context, ItineraryResultsActivity.class);
                                                            // Launch a refresh with a clear flag
                                                            intent.putExtra("EXTRA_SEARCH_PARAMETERS", entry.search);
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                            MultiWindowStack.getInstance().addIntent(intent);
                                                            context.startActivity(intent);
                                                        }
                                                    })
                                            .setNegativeButton(R.string.menu_newsearch,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            // New search drops these results and returns to the
                                                            // search screen, clearing activities above it.
                                                            removeResults(exId);
                                                            Intent intent = new Intent(context, RealSearchActivity.class);
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                            MultiWindowStack.getInstance().addIntent(intent);
                                                            context.startActivity(intent);
                                                        }
                                                    }).setCancelable(false)
                                            .show();
                                }
                            });
                        }
                    }
                }
            };
            log(exId, "scheduling for " + entry.expiry);
            // Timer.schedule with a Date runs the task once at that time, or straight away if the
            // date has already passed.
            timer.schedule(task, entry.expiry);

            return true;
        } else {
            log(exId, "no data found");
        }
        return false;
    }

    @Override
    public final void reset() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer.purge();
            this.timer = null;
            // Clearing the handler under lock stops a task that is already running from posting
            // its dialog; the dialog is only dismissed when a timer existed.
            this.setHandler(null);

            // dismiss dialog if it's open
            if (this.dialog != null) {
                if (this.dialog.isShowing()) {
                    // An IllegalArgumentException from dismiss is swallowed so reset still clears
                    // the field.
                    try {
                        this.dialog.dismiss();
                    } catch (IllegalArgumentException ex) { /* noop */
                    }
                }
                this.dialog = null;
            }
        }
    }

    @Override
    public final void saveSearchAt(UUID searchGuid, Search search, Date expiry) {
        log(searchGuid, String
                .format("Execution ID not found, probably because app has been killed and restarted"));

        // re-register the search and restart its expiry timer
        log(searchGuid, String.format("Restarting expiry timer for %s", expiry));
        // Re-registers through the store from SearchResultStoreHolder, which need not be this
        // instance, without force so a matching search keeps its expiry, then sets the given
        // expiry.
        SearchResultStoreHolder.getStore().saveSearch(searchGuid, search, false);
        SearchResultStoreHolder.getStore().setTimestamp(searchGuid, expiry);
    }

    @Override
    public final void setFilter(UUID searchGuid, Filter filter) {
        CacheEntry entry = this.entries.get(searchGuid);
        // Unknown ids are ignored; for a known one the filter is set on the stored Search object
        // in place.
        if (entry != null) {
            entry.search.setFilter(filter);
        }
    }

    static void log(UUID exid, String message) {
        String logMessage = String.format("exid %s: ", exid) + message;
    }

    /**
     * Immutable snapshot of one search: expiry stays null until setTimestamp, and created is set
     * by saveSearch.
     */
    final static class CacheEntry {
        public final Date expiry;
        public final Date created;
        public final Search search;

        CacheEntry(Date expiry, Date created, Search search) {
            this.expiry = expiry;
            this.created = created;
            this.search = search;
        }
    }
}

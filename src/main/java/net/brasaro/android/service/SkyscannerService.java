/*
 * Hosts the app's SearchEngine and WidgetManager, creating each lazily, and runs widget actions
 * that arrive as start intents. Clients get the engine by binding through LocalBinder, while
 * widgets send action intents that onStartCommand dispatches. A Handler posts a ShutdownChecker 30
 * seconds after each start command or unbind. When it runs, the service stops only if no search is
 * executing, no widget is updating and no client is bound; otherwise the check re-arms. A
 * shared-preferences flag records an unfinished widget search so that a recreated service
 * refreshes the widgets.
 */
package net.brasaro.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.google.analytics.tracking.android.k;
import com.solvito.util.Logger;

import net.brasaro.android.AppSettings;
import net.brasaro.android.api.AnalyticsEvents;
import net.brasaro.android.api.AppConfiguration;
import net.brasaro.android.api.SearchEngine;
import net.brasaro.android.api.filters.AbstractResultItemFilter;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.analytics.CampaignParams;
import net.brasaro.android.widget.WidgetManager;

import unnamed.DefaultUtilAdapter;
import unnamed.TrackerRegistry;

public class SkyscannerService extends Service implements SearchEngineProvider {

    private static final String TAG = Logger.buildTag("SkyscannerService", SkyscannerService.class);
    private final Handler handler = new Handler();
    private SearchEngine searchEngine;
    private WidgetManager widgetManager;

    // Bound state must be accessed using the synchronized getter/setter methods
    private boolean bound = false;

    /**
     * Uses commit, so the flag is written before this returns; onCreate reads the same file and
     * key to decide whether to refresh all widgets.
     */
    public static void setWidgetSearchInProgress(Context context, boolean searchInProgress) {
        SharedPreferences prefs = context.getSharedPreferences("SKYSCANNER_WIDGET",
                Context.MODE_PRIVATE);
        prefs.edit().putBoolean("SEARCH_IN_PROGRESS", searchInProgress).commit();
    }

    private synchronized void setBound(boolean isBound) {
        this.bound = isBound;
    }

    private synchronized boolean isBound() {
        return this.bound;
    }

    /**
     * There is one instance per service, so removeCallbacks can cancel exactly the check that
     * resetShutdownTimer posted.
     */
    private Runnable shutdownRunnable = new ShutdownChecker(this);

    private final LocalBinder binder = new LocalBinder();

    public final class LocalBinder extends Binder {
        public SkyscannerService getService() {
            return SkyscannerService.this;
        }
    }

    /**
     * Numeric levels passed to the AdX call in onCreate: 2 when AppConfiguration.debug is set, 0
     * otherwise; WARNINGS (1) is not chosen here.
     */
    private static enum AdXLoggingLevel {
        VERBOSE(2), WARNINGS(1), PRODUCTION(0);
        private final int level;

        private AdXLoggingLevel(int level) {
            this.level = level;
        }
    }

    /**
     * Goes through onStartCommand, so it both restarts the shutdown timer and calls
     * WidgetManager.onScheduleShutdown.
     */
    public static void scheduleShutdown(Context context) {
        Intent intent = new Intent(context, SkyscannerService.class);
        intent.setAction("ACTION_SCHEDULE_SHUTDOWN");
        context.startService(intent);
    }

    /**
     * Getting the engine cancels any pending shutdown check, and the check is not re-posted until
     * the next start command or unbind.
     */
    @Override
    public final synchronized SearchEngine getSearchEngine() {
        if (searchEngine == null) {
            searchEngine = SearchEngine.getInstance(getApplicationContext());
        }
        handler.removeCallbacks(shutdownRunnable);
        return searchEngine;
    }

    /**
     * Creating the manager calls getSearchEngine, which also cancels the pending shutdown check;
     * this works because synchronized locks are reentrant.
     */
    private synchronized WidgetManager getWidgetManager() {
        if (widgetManager == null) {
            widgetManager = WidgetManager.getInstance(getApplicationContext(), getSearchEngine());
        }
        return widgetManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The campaign and referral steps below run only when the "AdX" tracker plugin is enabled.
        boolean adXPluginEnabled = TrackerRegistry.getInstance().isPluginEnabled("AdX");
        if (adXPluginEnabled) {
            int adXLoggingLevel;
            if (AppConfiguration.debug) {
                adXLoggingLevel = AdXLoggingLevel.VERBOSE.level;
            } else {
                adXLoggingLevel = AdXLoggingLevel.PRODUCTION.level;
            }
            
            com.AdX.tag.a.a(getApplicationContext(),
                    AppSettings.getRefreshedInstance().isAppUpgrade(), adXLoggingLevel,
                    "");

            String adXReferral = com.AdX.tag.a.b(getApplicationContext());

            CampaignParams campaignParams = new CampaignParams(adXReferral);
            k.a().a(this);
            String params = campaignParams.getEncodedParams();
            // Encoded campaign parameters are passed on only when they are non-empty.
            if (!DefaultUtilAdapter.isEmpty(params)) {
              k
                      .b()
                      .f(params);
            }
        }

        // A widget search was still marked as in progress
        if (getApplicationContext().getSharedPreferences("SKYSCANNER_WIDGET",
                Context.MODE_PRIVATE).getBoolean("SEARCH_IN_PROGRESS", false)) {
            // The flag was still set when the service was created, so every widget is refreshed to
            // finish the interrupted search.
            WidgetManager widgetMgr = getWidgetManager();
            widgetMgr.refreshAll(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The timer is re-armed before the work and again after it, so the 30-second idle window
        // counts from the end of this command.
        resetShutdownTimer();

        // START_STICKY lets the system restart the service with a null intent; in that case only
        // the timer is reset.
        if (intent != null && intent.getAction() != null) {
            boolean flurryLog = intent.getBooleanExtra("EXTRA_APP_WIDGET_LOG_FLURRY",
                    false);
            // When the flurry extra is set, an analytics session is opened here and closed after
            // whichever action runs.
            if (flurryLog) {
                AnalyticsEvents.startSession(this);
            }

            if (intent.getAction().equals("ACTION_APP_WIDGET_CREATE")) {

                // A missing widget id extra gives 0.
                int appWidgetId = intent.getIntExtra("EXTRA_APP_WIDGET_ID", 0);
                Search search = (Search) intent
                        .getSerializableExtra("EXTRA_APP_WIDGET_SEARCH");
                AbstractResultItemFilter filter = (AbstractResultItemFilter) intent
                        .getSerializableExtra("EXTRA_APP_WIDGET_FILTER");
                boolean isLocationDependant = intent.getBooleanExtra(
                        "EXTRA_APP_WIDGET_LOCATION_TRACKING", false);

                getWidgetManager().createWidget(appWidgetId, search, filter, isLocationDependant);

            } else if (intent.getAction().equals("ACTION_APP_WIDGET_DELETE")) {

                int[] appWidgetIds = intent
                        .getIntArrayExtra("EXTRA_APP_WIDGET_IDS");

                getWidgetManager().removeWidgets(appWidgetIds);

                AnalyticsEvents.logEvent(AnalyticsEvents.WIDGET_DELETED);

            } else if (intent.getAction().equals("ACTION_APP_WIDGET_REFRESH")) {

                int appWidgetId = intent.getIntExtra("EXTRA_APP_WIDGET_ID", 0);

                getWidgetManager().refreshWidget(appWidgetId, flurryLog);
                 
                if (flurryLog) {
                	AnalyticsEvents.logEvent(AnalyticsEvents.WIDGET_REFRESHED);
                }

            } else if (intent.getAction().equals("ACTION_APP_WIDGET_REFRESH_ALL")) {

                // Only a refresh with the flurry extra is logged as an event; any other
                // refresh-all adds one to the auto-refresh count in AppSettings.
                getWidgetManager().refreshAll(flurryLog);
                
                if (flurryLog) {
                	AnalyticsEvents.logEvent(AnalyticsEvents.WIDGET_REFRESHED_ALL);
                } else {
                	AppSettings.getRefreshedInstance().incrementWidgetAutoRefreshCount();
                }

            } else if (intent.getAction().equals("ACTION_APP_WIDGET_CLEAR_FILTERS")) {

                int appWidgetId = intent.getIntExtra("EXTRA_APP_WIDGET_ID", 0);

                getWidgetManager().clearFilters(appWidgetId);
                // The same widget is refreshed right after its filters are cleared, so it shows
                // results without them.
                getWidgetManager().refreshWidget(appWidgetId, flurryLog);

            } else if (intent.getAction().equals("ACTION_SCHEDULE_SHUTDOWN")) {

                getWidgetManager().onScheduleShutdown();

            } else if (intent.getAction().equals(
                    "ACTION_APP_WIDGET_UPDATE_TIME_SINCE_LAST_REFRESH")) {

                int appWidgetId = intent.getIntExtra("EXTRA_APP_WIDGET_ID", 0);
                getWidgetManager().updateTimeSinceLastRefresh(appWidgetId);

            }

            if (flurryLog) {
                AnalyticsEvents.endSession(this);
            }
        }

        resetShutdownTimer();

        // Restarted by the system if killed, with a null intent, which the check above allows for.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A bound client keeps the service alive, so the pending check is dropped; shouldStop also
        // reports false while bound.
        handler.removeCallbacks(shutdownRunnable);
        setBound(true);
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);

        setBound(true);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        resetShutdownTimer();

        setBound(false);

        // Returning true makes later binds call onRebind, which marks the service bound again.
        return true; // rebind
    }

    /**
     * Removing the callback first means at most one check is queued, so repeated calls push the
     * deadline back rather than stacking checks.
     */
    final void resetShutdownTimer() {
        handler.removeCallbacks(shutdownRunnable);
        handler.postDelayed(shutdownRunnable, 30000);
    }

    /**
     * A null engine or manager counts as idle. For example, with no engine created, no manager and
     * no bound client, this returns true and the service stops.
     */
    final synchronized boolean shouldStop() {
        boolean searchActive = (searchEngine != null && searchEngine.hasActiveExecutions());
        boolean widgetActive = (widgetManager != null && widgetManager.isUpdating());

        return !searchActive && !widgetActive && !isBound();
    }

}

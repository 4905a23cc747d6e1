/*
 * Process start-up that configures static settings and singletons in a fixed order before any
 * activity runs. It covers date defaults, app settings and the server environment, crash
 * breadcrumbs and reporting, and analytics trackers. It also sets a marketplace-specific rate
 * intent, the local SQLite database and its place tables, action bar home defaults, the
 * multi-window stack, ads and recent searches. Several later steps read values set by earlier
 * ones, so the order matters. The nested AnalyticsTracker forwards events and screens to the
 * analytics tracker and may post a delayed launch tag. Configuration changes refresh formatting,
 * and low memory drops caches.
 */
package net.brasaro.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import com.google.analytics.tracking.android.ab;
import com.solvito.android.sqlite3database.DatabaseInstaller;
import com.solvito.android.sqlite3database.SingleConnectionStrategy;
import com.solvito.android.sqlite3database.Sqlite3DatabaseAndroidConfiguration;
import com.solvito.android.sqlite3database.Sqlite3DatabaseBaseEntity;
import com.solvito.android.sqlite3database.Sqlite3DatabaseUtils;
import com.solvito.android.ui.RateAppDialog;
import com.solvito.android.ui.activity.SolvitoBaseActivity;
import com.solvito.util.FlexibleDate;
import com.solvito.util.Logger;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import net.brasaro.android.activity.RealSearchActivity;
import net.brasaro.android.activity.multiwindow.MultiWindowActivity;
import net.brasaro.android.ads.AdsManager;
import net.brasaro.android.analytics.AccessibilityState;
import net.brasaro.android.analytics.AnalyticsHelper;
import net.brasaro.android.analytics.PersistedBreadcrumbs;
import net.brasaro.android.api.PlaceTables;
import net.brasaro.android.api.SearchResultsCache;
import net.brasaro.android.api.delegates.Func0;
import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.searchresults.SearchResultStoreHolder;

import unnamed.BugSense;
import unnamed.CalendarFactory;
import unnamed.CalendarProvider;
import unnamed.ConfigHolder;
import unnamed.ContextRegistry;
import unnamed.DateFormatUtils;
import unnamed.DefaultTracker;
import unnamed.DeviceCapabilities;
import unnamed.EventTracker;
import unnamed.IntentExtrasMapper;
import unnamed.JacksonConverter;
import unnamed.MultiWindowFactory;
import unnamed.MultiWindowPreferences;
import unnamed.MultiWindowStack;
import unnamed.PageTracker;
import unnamed.PlaceUrls;
import unnamed.ResourceInfo;
import unnamed.ScreenshotStore;
import unnamed.ServerEnvironment;
import unnamed.ServiceRegistry;
import unnamed.TrackerRegistry;
import unnamed.UsageTracker;

public class SkyscannerApplication extends Application {
    private static final String LOG_TAG = Logger.buildTag("Skyscanner", SkyscannerApplication.class);

    /**
     * Empty until onCreate fills it from the package info, or with "Unknown" when that lookup
     * fails; it feeds buildName.
     */
    private static String versionName = "";

    /**
     * Assigned once in onCreate, so getAnalyticsTracker returns null before then.
     */
    private static AnalyticsTracker analyticsTracker;

    public static AnalyticsTracker getAnalyticsTracker() {
        return analyticsTracker;
    }

    @Override
    public void onCreate() {
            super.onCreate();
            
            
            // Date formatting is pinned to UTC before any later step in this method formats a
            // date.
            DateFormatUtils.setTimeZone(TimeZone.getTimeZone("UTC"));
            
            // Routes FlexibleDate's calendar creation through CalendarFactory.createCalendar, so
            // both obtain calendars from one factory.
            FlexibleDate.setCalendarFactory(new CalendarProvider() {
                @Override
                public Calendar getCalendar() {
                    return CalendarFactory.createCalendar();
                }
            });
            
        
            // Must precede SocialApiUrls.setUp below, which reads the device descriptor.
            DeviceCapabilities.init(getResources());

            // Settings are obtained early because the upgrade, server environment and debug base
            // URL steps below all read them.
            AppSettings settings = AppSettings.getInstance(this);
            net.brasaro.android.api.socialskyscanner.CredentialStore.getInstance(this);

            ContextRegistry.register(this);

            net.brasaro.android.ui.multiwindow.WindowStorage.init(this);

            // Runs before ServerEnvironment.setSettings, so the environment is handed the settings
            // after any upgrade.
            settings.upgradeIfNeeded();

            ServerEnvironment.configure(net.brasaro.android.api.AppConfiguration.debug, net.brasaro.android.api.AppConfiguration.debugInfo,
                    net.brasaro.android.api.AppConfiguration.chineseBuild);

            ServerEnvironment.setSettings(settings);

            // Reads ServerEnvironment.current(), so configure and setSettings above must already
            // have run.
            net.brasaro.android.api.socialskyscanner.SocialApiUrls.setUp(ServerEnvironment.current(), DeviceCapabilities.getDeviceDescriptor());
            net.brasaro.android.api.socialskyscanner.RemoteFlightSearchParser.setUp(new net.brasaro.android.activity.DefaultSearchProvider(), Place.getRepository());
            net.brasaro.android.api.socialskyscanner.RemoteCarSearchParser.setUp(new net.brasaro.android.activity.DefaultModelFactory(), Place.getRepository());

            try {
                // Flag 0 requests no extra package details; only versionName is read.
                versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                versionName = "Unknown";
            }

            // For example, versionName 5.1 on release 4.4 gives the fixed prefix followed by "/5.1
            // ApacheHttp/4.0 Android/4.4", and a failed lookup puts Unknown in the version slot.
            net.brasaro.android.api.AppConfiguration.buildName = "Skyscanner/" + versionName + " ApacheHttp/4.0 Android/" + Build.VERSION.RELEASE;
            // Only builds with debugInfo set replace the base URL with the one stored in settings.
            if (net.brasaro.android.api.AppConfiguration.debugInfo) {
                net.brasaro.android.api.AppConfiguration.setBaseUrl(settings.getDebugBaseUrl());
            }

            // The previous default handler is captured before it is replaced, so the new handler
            // can save breadcrumbs first and then forward the same thread and throwable to it.
            final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

                // Chain the old handler
                @Override
                public void uncaughtException(Thread thread, Throwable e) {
                    // Store the current visitor breadcrumbs
                    PersistedBreadcrumbs.peekInstance().save(); // Make sure we save the existing breadcrumbs

                    defaultUncaughtExceptionHandler.uncaughtException(thread, e);
                }
            });

            // Breadcrumbs persisted by an earlier run are read back here and attached as extras
            // before BugSense.init is called.
            List<String> orderedBreadcrumbs = PersistedBreadcrumbs.getInstance(this).getOrderedEntries();

            // An empty breadcrumb list attaches no extras.
            if (orderedBreadcrumbs.size() > 0) {
                BugSense.addExtras(buildCrashOrderMap(orderedBreadcrumbs));
            }

            // Debug builds initialize BugSense with a separate key from other builds.
            if (net.brasaro.android.api.AppConfiguration.debug) {
                BugSense.init(getApplicationContext(), "YOUR_DEBUG_KEY");
            } else {
                BugSense.init(getApplicationContext(), "YOUR_CRASH_KEY");
            }

            UsageTracker.setDebugMode(net.brasaro.android.api.AppConfiguration.debug);
            UsageTracker.setApiKey("YOUR_USAGE_TRACKER_API_KEY");
            UsageTracker.setMarketplace(net.brasaro.android.api.AppConfiguration.marketplaceKey);

            // The DefaultTracker is registered before the analytics tracker is created and added
            // below.
            PageTracker.getInstance().addDefaultTracker(new DefaultTracker());

            // The tracker obtained for the configured analytics id is passed back to the same
            // instance, then shared by the dimensions call and the AnalyticsTracker below.
            com.google.analytics.tracking.android.o gaInstance = com.google.analytics.tracking.android.o.a(this);
            ab gaTracker = gaInstance.a(net.brasaro.android.api.AppConfiguration.analyticsId);
            gaInstance.a(gaTracker);

            AnalyticsHelper.getInstance();

            AccessibilityState state = new AccessibilityState(this);
            // Tracker dimensions include whether accessibility is enabled, read once at start-up.
            AnalyticsHelper.setTrackerDimensions(gaTracker, state.isAccessibilityEnabled());

            analyticsTracker = new AnalyticsTracker(gaTracker, this);
            PageTracker.getInstance().addTracker(analyticsTracker);

            net.brasaro.android.api.LocaleSettings.setFormatter(new LocaleAwareFormatter(this));

            SocialData.loadLinks(this);

            // Marketplace id for rating
            String rateUrl;
            switch (net.brasaro.android.api.AppConfiguration.marketplaceId) {
                case 6:
                    rateUrl = "http://www.amazon.com/gp/mas/dl/android?p=" + getPackageName();
                    break;
                case 2:
                    rateUrl = "samsungapps://ProductDetail/" + getPackageName();
                    break;
                case 3:
                    rateUrl = "vfstore://article/id/YOUR_VODAFONE_ARTICLE_ID";
                    break;
                default:
                    rateUrl = "market://details?id=" + getPackageName();
                    break;
            }

            // The rate intent is set only for supported marketplaces; otherwise no intent is set
            // here.
            if (net.brasaro.android.api.AppConfiguration.isSupportedMarketplace()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(rateUrl));
                RateAppDialog.setRateIntent(intent);
            }

            // call the clear search method if we have a big version bump
            Sqlite3DatabaseUtils.setUpdateCallback(new Sqlite3DatabaseUtils.UpdateCallback() {
                @Override
                public void onUpdate(long originalVersion) {
                    // When the database update starts from a stored version below 13, saved
                    // favourites, cached recent searches and all cached search results are
                    // deleted. A version of 13 or more leaves them alone.
                    if (originalVersion < 13) {
                        FavouriteSearches.clearStorage(SkyscannerApplication.this);
                        RecentSearches.clearCache(SkyscannerApplication.this);
                        SearchResultsCache.clearAll(SkyscannerApplication.this);
                    }
                }
            });

            // The installer's config decides whether all entities share one connection, and this
            // must be set before the checks below open any connection.
            DatabaseInstaller installer = Sqlite3DatabaseAndroidConfiguration.getInstance(this);
            if (installer.getConfigBoolean("configuration.shared_connection")) {
                Sqlite3DatabaseBaseEntity.setConnectionProvider(new SingleConnectionStrategy());
            }
            // ensure up to date before the PlaceTables sniff test is run
            if (installer.isInstalled()) {
                // checkAndUpdate may fire the version callback above. If it throws, the database
                // is reset and reinstalled, and a failure during that recovery is only printed, so
                // start-up continues.
                try {
                    Sqlite3DatabaseUtils.checkAndUpdate();
                } catch (Exception e) {
                    try {
                        installer.reset();
                        installer.ensureInstalled();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }

            // isInstalled is asked again because the recovery above may have changed the result.
            if (installer.isInstalled()) {
                com.solvito.android.kksqlite.Database db = null;
                try {
                    db = Sqlite3DatabaseBaseEntity.getConnectionProvider().open();
                    // A throwaway query on Place probes whether the table is readable; a database
                    // exception here jumps to the reset-and-reinstall branch.
                    db.query("SELECT * FROM Place LIMIT 1");
                    // trigger proper locale and install if needed
                    if (!PlaceTables.ensurePlaceTable(LocaleAwareFormatter.getLanguageCode())) {
                        // When preparing the place table for the current language reports failure,
                        // the install is reset, with no reinstall on this path.
                        installer.reset();
                    }
                } catch (com.solvito.android.kksqlite.Exception e) {
                    e.printStackTrace();
                    try {
                        // Recovery reinstalls and retries the place table once; an IOException
                        // during this is printed and start-up goes on.
                        installer.reset();
                        installer.ensureInstalled();
                        if (!PlaceTables.ensurePlaceTable(LocaleAwareFormatter.getLanguageCode())) {
                            installer.reset();
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                } finally {
                    // Runs on every path, so db may still be null here when open itself threw.
                    try {
                        Sqlite3DatabaseBaseEntity.getConnectionProvider().close(db);
                    } catch (com.solvito.android.kksqlite.Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Removing the callback once the checks finish limits the wipe of favourites and
            // caches to updates run during this start-up.
            Sqlite3DatabaseUtils.setUpdateCallback((Sqlite3DatabaseUtils.UpdateCallback) null);

            // The home fallback only records an analytics event named ActionBarHomeIconPressed.
            SolvitoBaseActivity.setHomeFallback(new Runnable() {
                @Override
                public void run() {
                    net.brasaro.android.api.AnalyticsEvents.trackEvent("ActionBarHomeIconPressed");
                }
            });
            SolvitoBaseActivity.enableHomeAsUp();
            SolvitoBaseActivity.setDefaultHomeIcon();
            SolvitoBaseActivity.setHomeActivity(RealSearchActivity.class);
            // Builds with chineseBuild set get a separate banner logo.
            if (net.brasaro.android.api.AppConfiguration.chineseBuild) {
                SolvitoBaseActivity.setLogoResource(R.drawable.skyscanner_banner_chinese);
            } else {
                SolvitoBaseActivity.setLogoResource(R.drawable.skyscanner_banner);
            }

            // Each cabin class is bound to its display string resource, so the model enum can be
            // labelled from resources.
            Search.CabinClass.Economy.setStringId(R.string.cabin_class_economy);
            Search.CabinClass.PremiumEconomy.setStringId(R.string.cabin_class_premium_economy);
            Search.CabinClass.Business.setStringId(R.string.cabin_class_business);
            Search.CabinClass.First.setStringId(R.string.cabin_class_first_class);

            PlaceUrls.init(getApplicationContext());

            // Only these two extra keys are passed to IntentExtrasMapper as itinerary related.
            final Set<String> itineraryRelatedKeys = new HashSet<String>();
            itineraryRelatedKeys.add("ITINERARY_STATE_FILTER");
            itineraryRelatedKeys.add("STATE_SEARCH_RESULT");

            // The ScreenshotStore depends on WindowStorage.init having run earlier in this method.
            // SearchSerializeHelper lets the saved window preferences hold searches as strings.
            MultiWindowStack.init(new IntentExtrasMapper(getApplicationContext(), itineraryRelatedKeys),
                    new MultiWindowPreferences(getSharedPreferences("SkyscannerMultiWindowState", MODE_PRIVATE),
                    new JacksonConverter(), new SearchSerializeHelper(), MultiWindowFactory.preferencesDependency()),
                    RealSearchActivity.class,
                    new ScreenshotStore(net.brasaro.android.ui.multiwindow.WindowStorage.getInstance(),
                            MultiWindowFactory.screenshotDependency(getApplicationContext()),
                            MultiWindowFactory.screenshotDefaults()),
                    MultiWindowActivity.class);

            AdsManager.init(getApplicationContext());


            // The function looks up AdsManager each time it is called rather than now, so it sees
            // the instance set up by AdsManager.init above.
            TrackerRegistry.setUpWith(new Func0() {
                @Override
                public final Object call() {
                    return AdsManager.getInstance().getTextProvider();
                }
            });

            // Recent searches are initialized with the recent search service and search API taken
            // from ServiceRegistry.
            RecentSearches.init(getApplicationContext(), ServiceRegistry.getRecentSearchService(), ServiceRegistry.getSearchApi());

            // One SearchExpiryTimer instance is installed both as the search result store and as
            // the config, so the two holders share its state.
            SearchExpiryTimer expiryTimer = new SearchExpiryTimer();
            SearchResultStoreHolder.setStore(expiryTimer);
            ConfigHolder.setConfig(expiryTimer);
            // Tracker initialization comes last, after the text provider function is registered.
            TrackerRegistry.getInstance().initialize(getApplicationContext());

    }

    /**
     * Builds the crash report extras, keyed "crashOrder_NN" in the order
     * of the given breadcrumbs, starting at 01.
     */
    private static HashMap<String, String> buildCrashOrderMap(List<String> orderedBreadcrumbs) {
        HashMap<String, String> crashOrderData = new HashMap<String, String>();
        int crashIndex = 1;
        for (String breadcrumbEntry : orderedBreadcrumbs) {
            String crashOrderKey = "crashOrder_";
            // For example, index 3 gives crashOrder_03, index 10 gives crashOrder_10, and index
            // 100 gives crashOrder_100.
            if (crashIndex < 10) {
                crashOrderKey += "0";
            }
            crashOrderKey += crashIndex;
            crashOrderData.put(crashOrderKey, breadcrumbEntry);
            crashIndex++;
        }

        return crashOrderData;
    }

    /**
     * Adapts EventTracker calls to the analytics tracker: each event or screen first runs
     * scheduleLaunchTracking and is then forwarded through tracker.a or tracker.c.
     */
    public static final class AnalyticsTracker implements EventTracker {
        public final ab tracker;

        private final Context context;

        AnalyticsTracker(ab tracker, Context context) {
            this.context = context;
            this.tracker = tracker;
        }

        @Override
        public final void trackEvent(ResourceInfo resourceInfo) {
            scheduleLaunchTracking();
            final String format = "(%s, %s, %s)";
            String trackingMsg = String.format(format, resourceInfo.getType(), resourceInfo.getLabel(), resourceInfo.getSubtitle());
            // Type, label and subtitle are passed in that order, with the resource's timestamp
            // boxed to a Long as the fourth argument.
            tracker.a(resourceInfo.getType(), resourceInfo.getLabel(), resourceInfo.getSubtitle(), Long.valueOf(resourceInfo
                    .getTimestamp()));
        }

        @Override
        public final void trackScreen(String screenName) {
            scheduleLaunchTracking();
            String screenMsg = "screenName = " + screenName;
            tracker.c(screenName);
        }

        /**
         * If the settings report an expired shutdown, posts a delayed app launch
         * tracking call on the main thread, then records the current time.
         */
        private void scheduleLaunchTracking() {

            // The expiry check reads the stored time before the line below overwrites it with the
            // current time, so these two steps cannot be swapped.
            if (AppSettings.getRefreshedInstance().isServiceShutdownExpired()) {
                final AnalyticsTracker self = this;
                // Posting to the main looper with a 5000 ms delay runs trackAppLaunch on the main
                // thread about five seconds later, whichever thread tracked the event.
                new Handler(context.getMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        trackAppLaunch(self.context);
                    }
                }, 5000);
            }

            // Every tracked event or screen stores the current time in milliseconds, whether or
            // not the check above passed.
            AppSettings.getRefreshedInstance().setServiceShutdownAt(new Date().getTime());
        }

    }

    /**
     * The launch tag is sent only when the registry reports the tracker keyed "AdX" as enabled.
     */
    private static void trackAppLaunch(Context context) {
        if (TrackerRegistry.getInstance().isEnabled("AdX")) {
            com.AdX.tag.a.a(context, "LaunchApp", "", "");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refreshes the formatter so a changed locale or configuration takes effect for later
        // formatting.
        LocaleAwareFormatter.refresh();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Low memory drops the place cache, the entity cache and the in-memory search results held
        // by the cache instance.
        Place.clearCache2();
        Sqlite3DatabaseBaseEntity.clearCache();
        SearchResultsCache.getInstance(this).clearMemory();
    }
}

/*
 * Checks under Robolectric that user actions reach the analytics tracker the app registers, and
 * that the AdX plugin follows the config. startApp opens the launcher's SearchActivity and builds
 * the RealSearchActivity it starts. finishBackgroundWork waits for queued AsyncTasks. One test
 * reads the screens and events the tracker recorded. The other compares the AdX stub's recorded
 * calls before and after the server's config turns the plugin on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.analytics.tracking.android.ab;
import com.solvito.util.IoUtils;

import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.brasaro.android.AppSettings;
import net.brasaro.android.Host;
import net.brasaro.android.R;
import net.brasaro.android.SkyscannerApplication;
import net.brasaro.android.activity.RealSearchActivity;
import net.brasaro.android.activity.SearchActivity;
import net.brasaro.android.service.SkyscannerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the user does reaches the analytics trackers the app registers, and the config's plugins toggle AdX. */
@RunWith(RobolectricTestRunner.class)
public class PageTrackerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Host.server();
        Host.provideAppService();
    }

    private RealSearchActivity startApp() {
        // The launcher intent comes from the package manager, so SearchActivity starts as it would
        // from the home screen. The intent it then starts builds the real home screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SearchActivity launcher = Robolectric.buildActivity(SearchActivity.class, launch).setup().get();
        return Robolectric.buildActivity(RealSearchActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    /** Lets the app's background tasks finish: they run one after another, so a task queued now runs after them. */
    private static void finishBackgroundWork() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // execute() runs tasks on AsyncTask's serial executor by default, so this task runs after
        // the tasks already queued.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                done.countDown();
                return null;
            }
        }.execute();
        // Fails after 10 s instead of hanging. Idling afterwards runs the results those earlier
        // tasks posted to the main thread.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> T last(List<T> list) {
        // Throws IndexOutOfBoundsException on an empty list.
        return list.get(list.size() - 1);
    }

    @Test
    public void theHomeScreenAndTheDirectOnlyToggleReachTheAnalyticsTracker() {
        ab analytics = SkyscannerApplication.getAnalyticsTracker().tracker;
        // Counts are taken before acting, so only what the action adds is checked.
        int screens = analytics.getSentScreens().size();
        RealSearchActivity home = startApp();
        assertTrue(analytics.getSentScreens().size() > screens);
        // The home screen is sent as "/".
        assertEquals("/", last(analytics.getSentScreens()));

        int events = analytics.getSentEvents().size();
        home.findViewById(R.id.search_direct_flights_only).performClick();
        // Only events after the click are searched, matched in the list-style text the tracker
        // records.
        assertTrue(analytics.getSentEvents().subList(events, analytics.getSentEvents().size()).contains("[Home, Direct, Checked, 0]"));
    }

    @Test
    public void aConfigWithTheAdXPluginOnStartsAdXInTheServiceAndTagsTheLaunch() throws Exception {
        List<String> adx = com.AdX.tag.a.getRecordedCalls();
        Robolectric.buildService(SkyscannerService.class).create();
        // With the bundled config, which has AdX off, creating the service records no AdX call.
        // getRecordedCalls returns copies, so the earlier snapshot stays as it was.
        assertEquals(adx, com.AdX.tag.a.getRecordedCalls());

        String bundled = IoUtils.readString(app.getResources().openRawResource(R.raw.config));
        // Only the exact text with enabled 0 is replaced. If the bundled config's spacing differs,
        // nothing changes and the test fails.
        Host.server().setConfig(bundled.replace("\"AdX\":{\"default\":{\"all\":{\"enabled\":0}}}", "\"AdX\":{\"default\":{\"all\":{\"enabled\":1}}}"));
        // The app was last used an hour ago: this start is a new session.
        AppSettings.getRefreshedInstance().setServiceShutdownAt(new Date().getTime() - 60 * 60 * 1000);
        startApp();
        finishBackgroundWork();
        // The first tracked screen of a session tags the launch five seconds later, now that AdX is on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A service created after the new config has been read is the one that starts AdX.
        Robolectric.buildService(SkyscannerService.class).create();
        List<String> calls = com.AdX.tag.a.getRecordedCalls().subList(adx.size(), com.AdX.tag.a.getRecordedCalls().size());
        assertTrue(calls.toString(), calls.contains("[event, LaunchApp, , ]"));
        // The start call is the last one recorded, coming after the launch event.
        assertTrue(calls.toString(), last(calls).startsWith("[start, "));
    }
}

package net.brasaro.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.solvito.util.IoUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.brasaro.android.Host;
import net.brasaro.android.R;
import net.brasaro.android.activity.RealSearchActivity;
import net.brasaro.android.activity.SearchActivity;
import net.brasaro.android.api.AppConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.DrawerMenuAdapter;

/** The remote app config from the app's start against the server replacement, and the adverts it gates. */
@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private Application app;
    private String bundled;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        bundled = IoUtils.readString(app.getResources().openRawResource(R.raw.config));
        Host.server();
        Host.provideAppService();
    }

    private String withSocial(boolean on) {
        return bundled.replace("\"Social\":{\"default\":{\"all\":0}}", "\"Social\":{\"default\":{\"all\":" + (on ? 1 : 0) + "}}");
    }

    /** The user starts the app from the launcher; the home form's first resume refreshes the config. */
    private ActivityController<RealSearchActivity> startApp() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SearchActivity launcher = Robolectric.buildActivity(SearchActivity.class, launch).setup().get();
        return Robolectric.buildActivity(RealSearchActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
    }

    /** Lets the app's background tasks finish: they run one after another, so a task queued now runs after them. */
    private static void finishBackgroundWork() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                done.countDown();
                return null;
            }
        }.execute();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user leaves the home form and comes back to it later: the form refreshes the config again. */
    private static void comeBack(ActivityController<RealSearchActivity> home, long daysLater) throws InterruptedException {
        long lastCheck = new java.util.Date().getTime() - daysLater * DAY;
        home.get().getSharedPreferences(DefaultAdTextProvider.class.getCanonicalName(), Context.MODE_PRIVATE).edit()
                .putLong("REMOTE_AD_CONFIGURATION_LAST_MODIFIED", lastCheck).commit();
        home.pause().resume();
        finishBackgroundWork();
    }

    private static boolean accountItemShown(RealSearchActivity home) {
        DrawerMenuAdapter menu = (DrawerMenuAdapter) ((ListView) home.findViewById(R.id.drawer_menu_list)).getAdapter();
        for (int i = 0; i < menu.getCount(); i++) {
            if (menu.getItemAt(i).titleRes == R.string.menu_my_account_login) {
                return true;
            }
        }
        return false;
    }

    private static long configRequests() {
        return Host.server().requests().stream().filter(r -> r.startsWith("GET /app/config/android/config.js")).count();
    }

    @Test
    public void firstStartUsesTheBundledConfigThenAServedSocialConfigTurnsTheAccountItemOn() throws Exception {
        assertEquals(bundled, AdsManager.getInstance().getStorage().getStorage());
        assertFalse(AppConfiguration.sessionFlag);

        Host.server().setConfig(withSocial(true));
        RealSearchActivity home = startApp().get();
        finishBackgroundWork();
        assertTrue(accountItemShown(home));
        assertEquals(withSocial(true), AdsManager.getInstance().getStorage().getStorage());
    }

    @Test
    public void aNotModifiedAnswerOrABodyThatDoesNotParseKeepsTheStoredConfig() throws Exception {
        Host.server().setConfig(withSocial(true));
        ActivityController<RealSearchActivity> home = startApp();
        finishBackgroundWork();
        assertTrue(accountItemShown(home.get()));

        // Two days later the server answers 304: its config was last changed before the app's last check.
        Host.server().setConfig(withSocial(false), new java.util.Date().getTime() - 3 * DAY);
        long before = configRequests();
        comeBack(home, 2);
        assertEquals(before + 1, configRequests());
        assertTrue(accountItemShown(home.get()));
        // ...and the check counts: coming back the same day asks nothing.
        comeBack(home, 0);
        assertEquals(before + 1, configRequests());

        // Two days later again the server sends a body that does not parse: the stored config stays.
        Host.server().setConfig("{\"Social\":{\"default\":");
        comeBack(home, 2);
        assertEquals(before + 2, configRequests());
        assertTrue(accountItemShown(home.get()));
        assertEquals(withSocial(true), AdsManager.getInstance().getStorage().getStorage());
        // The failed download does not count as a check: the next visit asks again and takes a good body.
        Host.server().setConfig(withSocial(false));
        home.pause().resume();
        finishBackgroundWork();
        assertEquals(before + 3, configRequests());
        assertFalse(accountItemShown(home.get()));
    }

    @Test
    public void aScreenWhoseSlotIsOnFallsBackWhenTheAdServiceFailsAndOneWhoseSlotIsOffShowsNoAdvert() throws Exception {
        // The home slot is on: the DFP advert is tried, fails to load, and the fallback banner shows.
        Host.server().setConfig(bundled);
        ActivityController<RealSearchActivity> first = startApp();
        finishBackgroundWork();
        ImageView fallback = (ImageView) first.get().findViewById(R.id.fallback_imageview);
        assertNotNull(fallback.getDrawable());
        assertTrue(fallback.getHeight() > 0);
        assertNull(find(first.get().getWindow().getDecorView(), com.google.ads.AdView.class));

        // Two days later the served config turns the home slot off: the next home form shows no advert at all.
        Host.server().setConfig(bundled.replace("\"Home_Screen\":{\"default\":{\"all\":1}}", "\"Home_Screen\":{\"default\":{\"all\":0}}"));
        comeBack(first, 2);
        RealSearchActivity second = startApp().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(second.findViewById(R.id.fallback_imageview));
        assertNull(find(second.getWindow().getDecorView(), com.google.ads.AdView.class));
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

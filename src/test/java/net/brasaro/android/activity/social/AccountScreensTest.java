/*
 * Robolectric tests of the account screens, each starting from the app's launcher intent. They
 * cover registration, email login with manage and logout, Facebook sign-in, and hiding the account
 * item when a server config flag turns it off. Every test clears the server config and the
 * credential store before and after it runs. Waiting is done by polling: `await` advances the main
 * looper 100 ms per round for up to 10 real seconds, and dialogs, started screens and drawer items
 * are all found through it. The server's request log is read by index, so a test can see exactly
 * what was sent after a given point.
 */
package net.brasaro.android.activity.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.facebook.Request;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import net.brasaro.android.Host;
import net.brasaro.android.R;
import net.brasaro.android.RecentSearches;
import net.brasaro.android.activity.RealSearchActivity;
import net.brasaro.android.activity.SkyscannerFragmentActivity;
import net.brasaro.android.api.socialskyscanner.CredentialStore;
import net.brasaro.android.api.socialskyscanner.LoginCredentials;
import net.brasaro.android.ui.dialog.DialogView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.DrawerMenuAdapter;

/** The account screens, from the app's start against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private static final String PASSWORD = "Secret4321";
    private final LocalServer server = Host.server();
    /**
     * The nanosecond timestamp makes each test instance use a fresh address, so accounts left at
     * the server by earlier tests don't clash with it.
     */
    private final String email = "user" + System.nanoTime() + "@example.com";

    @Before
    public void freshAccountState() {
        // A null config is restored before every test; only the test that needs the flag off sets
        // one.
        server.setConfig(null);
        CredentialStore.get().clear();
        Host.provideAppService();
    }

    @After
    public void logOut() {
        // Clearing again afterwards keeps this test's login from reaching the next test.
        CredentialStore.get().clear();
        server.setConfig(null);
    }

    @Test
    public void registrationSucceedsOnceAndRefusesBadInputBeforeAnyRequest() throws Exception {
        Activity form = open(choice(home()), R.id.activity_login_choice_btn_register, SocialRegisterActivity.class);
        // Takes the request log's length now, so `requestsSince` sees only what the refused
        // attempts send.
        int before = server.requests().size();
        register(form, "not-an-email", PASSWORD, PASSWORD);
        // The refusal message includes the rejected address, so it is built with the same format
        // argument.
        assertEquals(form.getString(R.string.dialog_social_login_local_email_check_fail_message, "not-an-email"), shownDialog(form, null).message);
        register(form, email, PASSWORD, PASSWORD + "x");
        assertEquals(text(form, R.string.screen_register_dialog_error_password_mismatch_message), shownDialog(form, null).message);
        // Both refusals happen before any registration request is sent.
        assertFalse(requestsSince(before).contains("POST /account/registration?channel=android"));

        register(form, email, PASSWORD, PASSWORD);
        shownDialog(form, form.getString(R.string.screen_register_dialog_success_message, email));
        // `setConfirmed` returns true only for an account the server knows, which proves the
        // registration reached it. Registering the same address again must then give a conflict.
        assertTrue(server.setConfirmed(email, true));
        register(form, email, PASSWORD, PASSWORD);
        shownDialog(form, text(form, R.string.screen_facebook_login_dialog_error_conflict));
    }

    @Test
    public void loginStoresUserUploadsRecentsAndManageAccountLogsOut() throws Exception {
        // The account is created directly over HTTP and is left unconfirmed, so the first login is
        // refused.
        registerAtServer(email, PASSWORD);
        RealSearchActivity home = home();
        clickText(home, R.string.search_button_search);
        awaitStarted(home, net.brasaro.android.activity.DestinationBrowseActivity.class);
        // The search from the home form records one recent search, which must later reach the
        // account page.
        assertEquals(1, RecentSearches.getStore().getSearches().size());
        Activity login = open(choice(home), R.id.activity_login_choice_btn_login, SocialLoginActivity.class);

        logIn(login, PASSWORD);
        Shown resend = shownDialog(login, text(login, R.string.screen_login_dialog_error_not_confirmed_email_address));
        // The refusal dialog's positive button asks for the confirmation email again, and the
        // toast reports that it was sent.
        resend.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("resend toast", () -> text(login, R.string.toasts_social_resend_email_success).equals(ShadowToast.getTextOfLatestToast()));
        server.setConfirmed(email, true);
        logIn(login, PASSWORD + "x");
        shownDialog(login, text(login, R.string.screen_login_dialog_error_email_and_password_missmatch)).dialog.dismiss();
        // A failed login must store no user.
        assertNull(CredentialStore.get().getUser());

        logIn(login, PASSWORD);
        Intent form = awaitStarted(login, RealSearchActivity.class);
        // The form is reopened with `CLEAR_TOP`, so the login screens below it are cleared from
        // the back stack.
        assertTrue((form.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        LoginCredentials stored = CredentialStore.get().getUser();
        assertEquals(email, stored.username);
        assertEquals(PASSWORD, stored.password);
        RealSearchActivity back = Robolectric.buildActivity(RealSearchActivity.class, form).setup().get();
        assertTrue(drawerItems(back).contains(R.string.menu_my_account_manage));

        Activity manage = open(back, chooseInDrawer(back, R.string.menu_my_account_manage), SocialManageAccountActivity.class);
        assertEquals(email, ((TextView) manage.findViewById(R.id.activity_manage_account_username)).getText().toString());
        Activity page = open(manage, R.id.activity_manage_account_btn_manage, SocialManageAccountActivityBrowser.class);
        WebView web = page.findViewById(R.id.webview);
        await("account page", () -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        // The account page's path is a two-letter uppercase code, then a lowercase locale in the
        // form `xx-yy`, then the channel.
        assertTrue(url, url.matches("http://localhost:8080/[A-Z]{2}/[a-z]{2}-[a-z]{2}\\?channel=android"));
        String cookie = CookieManager.getInstance().getCookie(url);
        assertTrue(cookie, cookie.matches("ssaccounts=u\\d+"));
        // Fetching the page with the session cookie shows the saved search count, which proves the
        // recent search was uploaded on login.
        assertTrue(get(url, cookie).contains("Signed in as " + email + ", 1 saved searches"));

        manage.findViewById(R.id.activity_manage_account_btn_logout).performClick();
        shownDialog(manage, text(manage, R.string.dialog_social_logout_message)).dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitStarted(manage, RealSearchActivity.class);
        assertNull(CredentialStore.get().getUser());
        // Logging out clears both the stored user and the recent searches.
        assertTrue(RecentSearches.getStore().isEmpty());
    }

    @Test
    public void facebookSignInLogsInAndAnInvalidEmailAsksForOne() throws Exception {
        RealSearchActivity home = home();
        int before = server.requests().size();
        // One captured intent is used to build both choice screens, so both attempts start from
        // the same state.
        Intent toChoice = chooseInDrawer(home, R.string.menu_my_account_login);
        Activity choice = Robolectric.buildActivity(SocialLoginChoiceActivity.class, toChoice).setup().get();
        // A Facebook user with no email makes the app ask for one on its own email-registration
        // screen.
        Request.setMeUser(null, "No Mail");
        choice.findViewById(R.id.activity_facebook_login_btn).performClick();
        shownDialog(choice, text(choice, R.string.screen_facebook_login_dialog_error_invalid_email))
                .dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        open(choice, awaitStarted(choice, SocialEmailRegisterActivity.class), SocialEmailRegisterActivity.class);

        choice = Robolectric.buildActivity(SocialLoginChoiceActivity.class, toChoice).setup().get();
        Request.setMeUser(email, "Face Book");
        choice.findViewById(R.id.activity_facebook_login_btn).performClick();
        Shown created = shownDialog(choice, choice.getString(R.string.screen_register_dialog_success_message, email));
        // The account is confirmed at the server before the dialog is accepted, so the login that
        // follows it succeeds.
        server.setConfirmed(email, true);
        created.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitStarted(choice, RealSearchActivity.class);
        assertEquals(email, CredentialStore.get().getFacebookCredentials().username);
        // Signing in imports the search history to the server.
        assertTrue(requestsSince(before).contains("POST /userorchestration/usersearchhistory/import?channel=android"));
    }

    @Test
    public void socialFlagOffShowsNoAccountItem() throws Exception {
        server.setConfig("{\"Social\":{\"default\":{\"all\":0}}}");
        RealSearchActivity home = startFromLauncher();
        // The item's absence can't be awaited, so the test waits for the config request and then
        // runs 20 idle rounds, 2 s of looper time, for the config to be applied.
        await("config", () -> server.requests().contains("GET /app/config/android/config.js"));
        for (int i = 0; i < 20; i++) {
            idle();
        }
        List<Integer> items = drawerItems(home);
        // With the flag off, the drawer shows five items.
        assertEquals(5, items.size());
        assertFalse(items.contains(R.string.menu_my_account_login));
    }

    // ---- the app's start and its drawer ----

    private static RealSearchActivity startFromLauncher() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher screen is a trampoline, and the form is built from the intent it starts.
        Activity launcher = Robolectric.buildActivity(net.brasaro.android.activity.SearchActivity.class, intent).setup().get();
        return Robolectric.buildActivity(RealSearchActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    /** The home form once the server's config (Social on) has reached the drawer. */
    private static RealSearchActivity home() throws Exception {
        RealSearchActivity home = startFromLauncher();
        // The account item appears only once the config with the flag on has reached the drawer.
        await("account item", () -> drawerItems(home).contains(R.string.menu_my_account_login));
        return home;
    }

    private static Activity choice(RealSearchActivity home) throws Exception {
        return open(home, chooseInDrawer(home, R.string.menu_my_account_login), SocialLoginChoiceActivity.class);
    }

    /**
     * Collects each drawer entry's title resource, so the tests can look items up by string id.
     */
    private static List<Integer> drawerItems(Activity activity) {
        ListView list = activity.findViewById(R.id.drawer_menu_list);
        List<Integer> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((DrawerMenuAdapter.DrawerItem) list.getAdapter().getItem(i)).titleRes);
        }
        return titles;
    }

    /** Opens the drawer with the home button, taps the item and lets the drawer close, which runs the item's action. */
    private static Intent chooseInDrawer(Activity activity, int title) throws Exception {
        ((SkyscannerFragmentActivity) activity).onOptionsItemSelected(new ActionMenuItem(activity, 0, android.R.id.home, 0, 0, ""));
        // The drawer has to finish opening before its item is tapped. It then has to close, which
        // runs the item's action, before the started screen is read.
        settle(activity);
        ListView list = activity.findViewById(R.id.drawer_menu_list);
        // No view is passed because the click is dispatched by position alone.
        list.performItemClick(null, drawerItems(activity).indexOf(title), 0);
        settle(activity);
        // Takes whatever screen the drawer item started; the callers check its type.
        return awaitStarted(activity, null);
    }

    /** Lets the drawer slide: frames drawn as the device's display would. */
    private static void settle(Activity activity) {
        // A 1×1 bitmap is enough as a drawing target. Sixty frames of 16 ms, about one second, are
        // each advanced and drawn, which lets the drawer's slide run.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    // ---- screens, forms and dialogs ----

    private static <T extends Activity> T open(Activity from, int buttonId, Class<T> type) throws Exception {
        from.findViewById(buttonId).performClick();
        return open(from, awaitStarted(from, type), type);
    }

    private static <T extends Activity> T open(Activity from, Intent intent, Class<T> type) {
        // Checks that the intent really names the expected screen before building it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent awaitStarted(Activity from, Class<?> type) throws Exception {
        // A one-element array lets the polling lambda store the intent it found.
        Intent[] started = new Intent[1];
        // Each poll takes one intent off the started list, so earlier starts are consumed in
        // order, and the type is checked only on the first one found.
        await("a started screen", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (type != null) {
            assertEquals(type.getName(), started[0].getComponent().getClassName());
        }
        return started[0];
    }

    /**
     * Fills all three fields before submitting, so each case differs only in the values given.
     */
    private static void register(Activity form, String email, String password, String again) {
        ((TextView) form.findViewById(R.id.activity_entry_email)).setText(email);
        ((TextView) form.findViewById(R.id.activity_entry_password)).setText(password);
        ((TextView) form.findViewById(R.id.activity_register_entry_password_confirm)).setText(again);
        form.findViewById(R.id.activity_register_btn_submit).performClick();
    }

    private void logIn(Activity form, String password) {
        ((TextView) form.findViewById(R.id.activity_entry_email)).setText(email);
        ((TextView) form.findViewById(R.id.activity_entry_password)).setText(password);
        form.findViewById(R.id.activity_login_btn_login).performClick();
    }

    /**
     * Holds the dialog and its message text as the polling lambda finds them.
     */
    private static final class Shown {
        AlertDialog dialog;
        String message;
    }

    /** Waits for a shown dialog with this message (any message when null) and takes it off the list. */
    private static Shown shownDialog(Activity activity, String message) throws Exception {
        Shown shown = new Shown();
        await("dialog " + message, () -> {
            List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
            // A missing fragment list counts as empty.
            for (Fragment f : fragments == null ? new ArrayList<Fragment>() : fragments) {
                // Only dialog fragments whose dialog is currently showing are considered.
                if (f instanceof DialogView && ((DialogView) f).getDialog() != null && ((DialogView) f).getDialog().isShowing()) {
                    shown.dialog = (AlertDialog) ((DialogView) f).getDialog();
                    shown.message = ((TextView) shown.dialog.findViewById(R.id.dialog_message)).getText().toString();
                    if (message == null || message.equals(shown.message)) {
                        ((DialogView) f).dismissAllowingStateLoss();
                        return true;
                    }
                }
            }
            return false;
        });
        return shown;
    }

    private static String text(Activity activity, int res) {
        return activity.getString(res);
    }

    private static void clickText(Activity activity, int res) {
        // Searches the whole view tree for a view whose text equals the string.
        View view = find(activity.getWindow().getDecorView(), activity.getString(res));
        assertNotNull(view);
        view.performClick();
        // Idles after the click so the work it posts can run.
        idle();
    }

    private static View find(View view, String text) {
        // `contentEquals` compares against the view's `CharSequence` text, which need not be a
        // `String`.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Depth-first search, so the first match in child order wins. Returns null when nothing
        // matches.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // ---- waiting and the server ----

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void await(String what, BooleanSupplier done) throws Exception {
        // The 10-second deadline is real time. The 20 ms sleep between rounds lets the server and
        // network threads make progress while the main looper is idled.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                // `fail` throws, which ends the wait with the description in its message.
                fail("timed out waiting for " + what);
            }
            idle();
        }
    }

    private List<String> requestsSince(int count) {
        List<String> all = server.requests();
        // Returns the log's entries from index `count` onwards. For example, with 5 entries before
        // and 7 now, it gives entries 5 and 6.
        return all.subList(count, all.size());
    }

    private static void registerAtServer(String email, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8080/account/registration").openConnection();
        // Writing a request body makes the connection send a POST.
        c.setDoOutput(true);
        c.getOutputStream().write(("{\"email\":\"" + email + "\",\"password\":\"" + password + "\",\"passwordretype\":\""
                + password + "\"}").getBytes(StandardCharsets.UTF_8));
        // The server answers 201 when it has created the account.
        assertEquals(201, c.getResponseCode());
    }

    private static String get(String url, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Sends the session cookie by hand, so the page sees the same login the web view had.
        c.setRequestProperty("Cookie", cookie);
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}

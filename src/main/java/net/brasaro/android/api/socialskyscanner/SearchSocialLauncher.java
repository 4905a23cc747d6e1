/*
 * A logout handler that, after the inherited logout handling completes, opens RealSearchActivity
 * with clear-top navigation. create wires it to the CredentialStore singleton, the recent-search
 * store, a toast messenger, the Facebook session active at that moment and a navigator bound to
 * the owning activity.
 */
package net.brasaro.android.api.socialskyscanner;

import android.app.Activity;

import com.facebook.Session;

import net.brasaro.android.RecentSearches;
import net.brasaro.android.RecentSearchManager;
import net.brasaro.android.activity.RealSearchActivity;
import net.brasaro.android.utility.ActivityNavigator;
import net.brasaro.android.utility.IntentFactory;
import net.brasaro.android.utility.ToastMessenger;

import unnamed.SessionHolder;

public final class SearchSocialLauncher extends SocialLogoutHandler {

    public static SearchSocialLauncher create(Activity owner) {
        // CredentialStore.get() returns null unless getInstance ran earlier. The session is
        // captured at creation, so a session opened later is not seen.
        return new SearchSocialLauncher(CredentialStore.get(), RecentSearches.getStore(), new ToastMessenger(owner), new SessionHolder(Session.getActiveSession()), new ActivityNavigator(owner, new IntentFactory()));
    }

    private final ActivityNavigator navigator;

    private SearchSocialLauncher(CredentialStore credentialStore, RecentSearchManager searcheProvider, ToastMessenger toaster, SessionHolder session, ActivityNavigator navigator) {
        super(credentialStore, searcheProvider, toaster, session);
        this.navigator = navigator;
    }

    @Override
    public final void onComplete() {
        // The parent's handling runs first, so navigation is queued only after it returns.
        super.onComplete();

        // Posting through the handler defers navigation to that handler's thread instead of
        // running it inside this callback.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                navigator.openActivityClearTop(RealSearchActivity.class);
            }
        });
    }
}

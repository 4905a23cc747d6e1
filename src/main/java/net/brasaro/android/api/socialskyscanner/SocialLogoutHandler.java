/*
 * Performs local cleanup once a logout completes. onComplete posts a task to a Handler that clears
 * stored credentials, clears and saves recent searches, closes the Facebook session if it is open,
 * shows a toast and records a logout event. create builds the default collaborators from a
 * Context, while the package-private constructor accepts them directly.
 */
package net.brasaro.android.api.socialskyscanner;

import android.content.Context;
import android.os.Handler;

import com.facebook.Session;

import net.brasaro.android.R;
import net.brasaro.android.RecentSearches;
import net.brasaro.android.RecentSearchManager;
import net.brasaro.android.analytics.LogoutEvents;
import net.brasaro.android.utility.ToastMessenger;

import unnamed.SessionHolder;

public class SocialLogoutHandler implements LogoutListener {

    /**
     * The no-argument Handler binds to the Looper of the thread constructing this object, so the
     * posted cleanup runs on that thread.
     */
    private final Handler handler = new Handler();

    private final CredentialStore loginManager;
    private final RecentSearchManager settings;
    private final ToastMessenger toaster;
    private final SessionHolder facebookSession;

    public static SocialLogoutHandler create(Context context) {
        // Captures the Facebook session active at creation time; a session opened later is not the
        // one this handler closes.
        return new SocialLogoutHandler(CredentialStore.get(), RecentSearches.getStore(), new ToastMessenger(context), new SessionHolder(Session.getActiveSession()));
    }

    SocialLogoutHandler(CredentialStore loginManager, RecentSearchManager settings, ToastMessenger toaster, SessionHolder facebookSession) {
        this.loginManager = loginManager;
        this.settings = settings;
        this.toaster = toaster;
        this.facebookSession = facebookSession;
    }

    protected final Handler getHandler() {
        return handler;
    }

    @Override
    public void onComplete() {

        handler.post(new Runnable() {
            @Override
            public final void run() {
                loginManager.clear();
                // Clears first and then saves, so the emptied list is what gets persisted.
                settings.clearAll(new EmptySessionListener());
                settings.saveIfDirty();

                if(facebookSession.isOpened()){
                    facebookSession.closeSession();
                }

                toaster.showToast(R.string.toasts_social_logout_complete);
                LogoutEvents.trackLogout();
            }
        });
    }
}

/*
 * Runs Facebook SDK sign-in. login builds a session for the configured app id, makes it the active
 * session and opens it for read with the email permission. Once the session reports open, the
 * callback stores the access token and requests the current user's profile. It then reads the
 * email, shows the progress dialog and passes token and email to the search API's Facebook login,
 * which reports to the caller's proxy. onActivityResult2 forwards the activity result to that
 * active session.
 */
package net.brasaro.android.activity.social;

import android.app.Activity;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.Arrays;

import net.brasaro.android.analytics.FacebookAppIds;
import net.brasaro.android.api.delegates.Action1Proxy;
import net.brasaro.android.api.socialskyscanner.Credentials;
import net.brasaro.android.api.socialskyscanner.FacebookLoginResult;
import net.brasaro.android.ui.dialog.DialogLifecycle;
import net.brasaro.android.ui.dialog.FacebookProgressDialog;

import unnamed.IntentWrapper;
import unnamed.ServiceRegistry;

public final class FacebookLoginHelper {
    final DialogLifecycle dialogs;
    private final Activity activity;

    public FacebookLoginHelper(Activity activity, DialogLifecycle dialogs) {
        this.activity = activity;
        this.dialogs = dialogs;
    }

    /**
     * Written by the session callback and read by the profile callback; both keep the values from
     * the most recent login.
     */
    String accessToken;
    String email;

    public final void login(final Action1Proxy<FacebookLoginResult> listProxy) {
        Session session = new Session.Builder(activity.getApplicationContext()).setApplicationId(FacebookAppIds.getFacebookAppId()).build();
        Session.setActiveSession(session);
        Session.OpenRequest request = new Session.OpenRequest(activity);
        request.setCallback(new Session.StatusCallback() {
            @Override
            public final void call(final Session session, SessionState sessionState, Exception exc) {
                // The status callback can be called for states other than open; only an opened
                // session goes on to the profile request, and every other state is ignored.
                if (session.isOpened()) {
                    accessToken= session.getAccessToken();
                    Request.GraphUserCallback callback = new Request.GraphUserCallback() {
                        @Override
                        public final void onCompleted(GraphUser graphUser, Response response) {
                            // A null user ends the flow with no dialog shown and no call to the
                            // proxy.
                            if (graphUser != null) {
                                // Null when the profile map has no "email" entry; it is passed on
                                // unchanged.
                                email = (String) graphUser.asMap().get("email");
                                dialogs.onShow(FacebookProgressDialog.key);
                                ServiceRegistry.getSearchApi().loginWithFacebookAsync(new Credentials(accessToken, email, null), listProxy);
                            }
                        }
                    };
                    Request.executeMeRequestAsync(session, callback);
                }
            }
        });
        // Permissions must be set on the request before openForRead, which consumes it.
        request.setPermissions(Arrays.asList(new String[]{"email"}));
        session.openForRead(request);
    }

    public final void onActivityResult2(int requestCode, int resultCode, IntentWrapper data) {
        // Relies on login having made its session the active one; data must wrap the Intent
        // delivered to the activity.
        Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data.getIntent());
    }
}

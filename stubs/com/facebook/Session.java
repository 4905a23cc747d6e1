// Stand-in for the Facebook Android SDK 3.x, which is not served: sign-in is not rebuilt; openForRead opens the session at once with a locally made token and calls back on the main thread.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session {

    private static Session activeSession;
    private static int tokenCount;

    private final Context context;
    private final String applicationId;
    private SessionState state = SessionState.CREATED;
    private String accessToken;

    Session(Context context, String applicationId) {
        this.context = context;
        this.applicationId = applicationId;
    }

    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    public static synchronized void setActiveSession(Session session) {
        activeSession = session;
    }

    public final synchronized boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public final synchronized String getAccessToken() {
        return accessToken;
    }

    public final void openForRead(OpenRequest request) {
        synchronized (this) {
            synchronized (Session.class) {
                accessToken = "fb-token-" + (++tokenCount);
            }
            state = SessionState.OPENED;
        }
        postState(request.callback, SessionState.OPENED);
    }

    /** No login activity is started, so there is never a result to take. */
    public final boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Clears only this object's token and state. The SDK also erases the cached token and reports
     * CLOSED to the session's callback, which this stub does not do.
     */
    public final void closeAndClearTokenInformation() {
        synchronized (this) {
            accessToken = null;
            state = SessionState.CLOSED;
        }
    }

    private void postState(final StatusCallback callback, final SessionState newState) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.call(Session.this, newState, null);
            }
        });
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class Builder {
        private final Context context;
        private String applicationId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Session build() {
            return new Session(context, applicationId);
        }
    }

    public static class OpenRequest {
        private final Activity activity;
        StatusCallback callback;
        List<String> permissions = new ArrayList<String>();

        public OpenRequest(Activity activity) {
            this.activity = activity;
        }

        public final OpenRequest setCallback(StatusCallback statusCallback) {
            this.callback = statusCallback;
            return this;
        }

        /**
         * Stored but never read: no sign-in asks for these permissions, as the SDK's openForRead
         * would.
         */
        public final OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }
    }
}

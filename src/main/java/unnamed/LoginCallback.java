/*
 * Reacts to the outcome of a login attempt. It first dismisses the login progress dialog; then,
 * for a non-null result, it records an analytics event and either opens the search screen or shows
 * the dialog that matches the failure status. The dialog manager, credential store, analytics and
 * toast helpers come in through the constructor and are only used from call.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import net.brasaro.android.R;
import net.brasaro.android.activity.RealSearchActivity;
import net.brasaro.android.analytics.AnalyticsHelper;
import net.brasaro.android.analytics.LoginHomeEvents;
import net.brasaro.android.api.delegates.Action1;
import net.brasaro.android.api.socialskyscanner.CredentialStore;
import net.brasaro.android.api.socialskyscanner.LoginResult;
import net.brasaro.android.ui.dialog.DialogLifecycle;
import net.brasaro.android.ui.dialog.FacebookServerErrorDialog;
import net.brasaro.android.ui.dialog.LoginMismatchDialog;
import net.brasaro.android.ui.dialog.LoginProgressDialog;
import net.brasaro.android.ui.dialog.NotConfirmedEmailResendDialog;
import net.brasaro.android.ui.dialog.ServerErrorDialog;
import net.brasaro.android.ui.dialog.TooManyAttemptsDialog;
import net.brasaro.android.utility.IntentFactory;
import net.brasaro.android.utility.ToastMessenger;

public final class LoginCallback implements Action1 {

    @Override
    public final void call(Object loginObj) {
        final LoginResult result = (LoginResult) loginObj;
        // Dismissal comes before the null check, so a null result only closes the progress dialog.
        this.dialogManager.onDismiss(LoginProgressDialog.key);
        if (result != null) {
            if (result.status == LoginResult.Status.Success) {
                // Reads the user id from the credential store, so getUser must return a user once
                // the status is Success.
                AnalyticsHelper.setSessionDimension(loginService.getUser().userId);
                analytics.trackLogin("Success");
                final Intent intent = IntentFactory.createIntent(context, RealSearchActivity.class);
                // With CLEAR_TOP, if the search activity already runs in this task, the activities
                // above it are finished instead of a new copy being stacked on the login screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                context.startActivity(intent);

                toaster.showToast(R.string.screen_login_toast_success);
            } else if (result.status == LoginResult.Status.BadCredentials) {
                analytics.trackLogin("WrongDetails");
                this.dialogManager.onShow(LoginMismatchDialog.key);
            } else if (result.status == LoginResult.Status.NotConfirmed) {
                analytics.trackLogin("NotConfirm");
                this.dialogManager.onShow(NotConfirmedEmailResendDialog.key);
            } else if (result.status == LoginResult.Status.TooMany) {
                analytics.trackLogin("TooMany");
                this.dialogManager.onShow(TooManyAttemptsDialog.key);
            } else if (result.status == LoginResult.Status.ServerError) {
                analytics.trackLogin("ServerError");
                // ServerError shows the dialog keyed by FacebookServerErrorDialog;
                // UnspecifiedFailure below uses the ServerErrorDialog key and records no analytics
                // event.
                this.dialogManager.onShow(FacebookServerErrorDialog.key);
            } else if (result.status == LoginResult.Status.UnspecifiedFailure) {
                this.dialogManager.onShow(ServerErrorDialog.key);
            }
        }
    }

    private final LoginHomeEvents analytics;
    private final DialogLifecycle dialogManager;
    private final CredentialStore loginService;
    private final Context context;
    private final IntentFactory navigator;
    private final ToastMessenger toaster;
    private final AnalyticsHelper searchTracker;

    public LoginCallback(final Context context,
                         final DialogLifecycle dialogManager,
                         final IntentFactory navigator,
                         final ToastMessenger toaster,
                         final CredentialStore loginService,
                         final LoginHomeEvents analytics,
                         final AnalyticsHelper searchTracker) {

        this.dialogManager = dialogManager;
        this.navigator = navigator;
        this.context = context;
        this.toaster = toaster;
        this.loginService = loginService;
        this.analytics = analytics;
        this.searchTracker = searchTracker;
    }
}

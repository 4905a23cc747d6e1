/*
 * Reacts to a Facebook login result by first dismissing the progress dialog, then tracking the
 * status and mapping it to one action. On success it records the user id as a session dimension,
 * opens the search screen and shows a toast. Each other status shows a dialog keyed by that
 * status, and any status not listed falls back to the general server error dialog. The
 * two-argument call ignores the credentials and hands the result to the one-argument form.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import net.brasaro.android.R;
import net.brasaro.android.activity.RealSearchActivity;
import net.brasaro.android.analytics.AnalyticsHelper;
import net.brasaro.android.analytics.FacebookLoginEvents;
import net.brasaro.android.api.delegates.Action1;
import net.brasaro.android.api.delegates.Action2;
import net.brasaro.android.api.socialskyscanner.CredentialStore;
import net.brasaro.android.api.socialskyscanner.Credentials;
import net.brasaro.android.api.socialskyscanner.FacebookLoginResult;
import net.brasaro.android.ui.dialog.DialogLifecycle;
import net.brasaro.android.ui.dialog.FacebookConflictDialog;
import net.brasaro.android.ui.dialog.FacebookInvalidEmailDialog;
import net.brasaro.android.ui.dialog.FacebookLoginBadRequestDialog;
import net.brasaro.android.ui.dialog.FacebookProgressDialog;
import net.brasaro.android.ui.dialog.FacebookServerErrorDialog;
import net.brasaro.android.ui.dialog.NotConfirmedEmailDialog;
import net.brasaro.android.ui.dialog.RegisterSuccessConfirmDialog;
import net.brasaro.android.ui.dialog.ServerErrorDialog;
import net.brasaro.android.utility.IntentFactory;
import net.brasaro.android.utility.ToastMessenger;

/**
 * Handles the result of a Facebook login: the Facebook counterpart of LoginCallback. It dismisses
 * the progress dialog, tracks the outcome, and then opens the search screen or shows the dialog for
 * the status.
 */
public final class SignInTask implements Action1<FacebookLoginResult>, Action2<Credentials, FacebookLoginResult> {

    private final Activity activity;
    private final DialogLifecycle dialogs;
    private final IntentFactory intentFactory;
    private final ToastMessenger toaster;
    private final CredentialStore credentialStore;
    private final FacebookLoginEvents events;
    private final AnalyticsHelper tracker;

    public SignInTask(Activity activity, DialogLifecycle dialogs, IntentFactory intentFactory, ToastMessenger toaster,
                      CredentialStore credentialStore, FacebookLoginEvents events, AnalyticsHelper tracker) {
        this.activity = activity;
        this.dialogs = dialogs;
        this.intentFactory = intentFactory;
        this.toaster = toaster;
        this.credentialStore = credentialStore;
        this.events = events;
        this.tracker = tracker;
    }

    @Override
    public void call(Credentials credentials, FacebookLoginResult result) {
        // The credentials argument is never used; on success the user is read from the credential
        // store instead.
        call(result);
    }

    @Override
    public void call(FacebookLoginResult result) {
        // Dismissal comes before the null check, so even a null result clears the progress dialog;
        // a null result is then neither tracked nor acted on.
        dialogs.onDismiss(FacebookProgressDialog.key);
        if (result == null) {
            return;
        }
        events.trackLoginResult(result.status);
        switch (result.status) {
            case Success:
                Credentials user = credentialStore.getFacebookCredentials();
                // The session dimension is set only when stored Facebook credentials exist; the
                // search screen opens either way.
                if (user != null) {
                    AnalyticsHelper.setSessionDimension(user.userId);
                }
                Intent intent = IntentFactory.createIntent(activity, RealSearchActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, if a search activity is already in the task, the
                // activities above it are closed and it receives the intent instead of a new copy
                // being stacked on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                toaster.showToast(R.string.screen_login_toast_success);
                break;
            case SuccessButVerifyEmail:
                // The account was created; the dialog names it and offers to log in with it.
                credentialStore.saveLastFacebookUsername(result.details.username);
                dialogs.onShow(RegisterSuccessConfirmDialog.key);
                break;
            case Conflict:
                dialogs.onShow(FacebookConflictDialog.key);
                break;
            case BadRequest:
                dialogs.onShow(FacebookLoginBadRequestDialog.key);
                break;
            case InvalidEmail:
                dialogs.onShow(FacebookInvalidEmailDialog.key);
                break;
            case UnconfirmedEmail:
                dialogs.onShow(NotConfirmedEmailDialog.key);
                break;
            case ServerError:
                dialogs.onShow(FacebookServerErrorDialog.key);
                break;
            // Any other status value shows the general ServerErrorDialog rather than a
            // Facebook-specific one.
            default:
                dialogs.onShow(ServerErrorDialog.key);
                break;
        }
    }
}

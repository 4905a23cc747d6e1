/*
 * Receives the credentials and result of a Facebook registration attempt and always closes the
 * progress dialog first. Then, by result status, it either starts the next screen and finishes
 * this activity, or stays on this activity and shows an error dialog through the dialog host.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import net.brasaro.android.R;
import net.brasaro.android.activity.RealSearchActivity;
import net.brasaro.android.activity.social.SocialLoginChoiceActivity;
import net.brasaro.android.api.delegates.Action2;
import net.brasaro.android.api.socialskyscanner.Credentials;
import net.brasaro.android.api.socialskyscanner.FacebookLoginResult;
import net.brasaro.android.ui.dialog.DialogLifecycle;
import net.brasaro.android.ui.dialog.FacebookConflictDialog;
import net.brasaro.android.ui.dialog.FacebookLoginBadRequestDialog;
import net.brasaro.android.ui.dialog.FacebookProgressDialog;
import net.brasaro.android.ui.dialog.FacebookServerErrorDialog;
import net.brasaro.android.ui.dialog.NotConfirmedEmailDialog;
import net.brasaro.android.ui.dialog.RegisterInvalidEmailDialog;
import net.brasaro.android.ui.dialog.ServerErrorDialog;
import net.brasaro.android.utility.IntentFactory;

/**
 * Handles the result of registering a Facebook account with an e-mail address typed by the user.
 * A created account goes back to the login choice screen, which confirms the registration for the
 * address; a known account opens the search screen; anything else shows its dialog.
 */
public final class FacebookLoginDelegate implements Action2<Credentials, FacebookLoginResult> {

    private final Activity activity;
    private final DialogLifecycle dialogs;
    private final IntentFactory intentFactory;

    public FacebookLoginDelegate(Activity activity, DialogLifecycle dialogs, IntentFactory intentFactory) {
        this.activity = activity;
        this.dialogs = dialogs;
        this.intentFactory = intentFactory;
    }

    @Override
    public void call(Credentials credentials, FacebookLoginResult result) {
        // This runs before the null check, so the progress dialog is closed even when there is no
        // result to act on.
        dialogs.onDismiss(FacebookProgressDialog.key);
        // A null result ends the flow silently, with no navigation and no dialog.
        if (result == null) {
            return;
        }
        Intent intent;
        switch (result.status) {
            case Success:
                intent = IntentFactory.createIntent(activity, RealSearchActivity.class);
                // CLEAR_TOP closes any activities above an existing search screen in the task, so
                // the login screens do not stay stacked over it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
                break;
            case SuccessButVerifyEmail:
                intent = IntentFactory.createIntent(activity, SocialLoginChoiceActivity.class);
                // The credentials' username is carried under EXTRA_EMAIL so the choice screen
                // knows which address to confirm.
                intent.putExtra("EXTRA_EMAIL", credentials.username);
                activity.startActivity(intent);
                activity.finish();
                break;
            // Every error status keeps this activity open behind its dialog; only the two success
            // cases finish it.
            case InvalidEmail:
                dialogs.onShow(RegisterInvalidEmailDialog.key);
                break;
            case Conflict:
                dialogs.onShow(FacebookConflictDialog.key);
                break;
            case BadRequest:
                dialogs.onShow(FacebookLoginBadRequestDialog.key);
                break;
            case UnconfirmedEmail:
                dialogs.onShow(NotConfirmedEmailDialog.key);
                break;
            case ServerError:
                dialogs.onShow(FacebookServerErrorDialog.key);
                break;
            // A status without its own case, including any added later, gets the generic server
            // error dialog.
            default:
                dialogs.onShow(ServerErrorDialog.key);
                break;
        }
    }
}

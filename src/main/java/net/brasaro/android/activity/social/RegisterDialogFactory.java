/*
 * Supplies options for the registration screen's dialogs, keyed by dialog key, building them anew
 * on every getDialogInfo call and returning DialogOptions.EMPTY for unknown keys. Four dialogs are
 * covered: registration success, quit confirmation, email check and Facebook conflict. Three of
 * them show an address taken from the email field, or from the saved text when the field is blank.
 * The success and conflict dialogs pass that address to the login screen when the user chooses to
 * log in. Button handlers record analytics events, start the next activity and finish this one.
 */
package net.brasaro.android.activity.social;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.solvito.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import net.brasaro.android.R;
import net.brasaro.android.activity.RealSearchActivity;
import net.brasaro.android.analytics.RegisterEvents;
import net.brasaro.android.api.delegates.Func0;
import net.brasaro.android.ui.dialog.DialogInfoProvider;
import net.brasaro.android.ui.dialog.DialogOptions;
import net.brasaro.android.ui.dialog.FacebookConflictDialog;
import net.brasaro.android.ui.dialog.RegisterQuitDialog;
import net.brasaro.android.ui.dialog.RegisterSuccessDialog;
import net.brasaro.android.ui.dialog.SocialLoginEmailCheckDialog;
import net.brasaro.android.utility.IntentFactory;
import net.brasaro.android.utility.SavedTextRestorer;

import unnamed.DialogBackHandler;
import unnamed.RegisterViewFinder;

public final class RegisterDialogFactory implements DialogInfoProvider {

    /**
     * One entry per dialog key; a second put with the same key would replace the first factory.
     */
    private final Map<Object, Func0<DialogOptions>> factories = new HashMap<Object, Func0<DialogOptions>>();

    public RegisterDialogFactory(
        final RegisterViewFinder viewFinder,
        final Activity activity,
        final IntentFactory intentFactory,
        final SavedTextRestorer savedTextRestorer,
        final DialogBackHandler backHandler,
        final RegisterEvents events
    ) {
        // Success dialog: the positive button opens the login screen with the address prefilled,
        // and the negative button opens search. Both finish this activity, which takes it off the
        // back stack.
        factories.put(RegisterSuccessDialog.key, new Func0<DialogOptions>() {
            @Override
            public DialogOptions call() {
                TextView emailView = (TextView) viewFinder.findView(R.id.activity_entry_email);
                // Resolved once when the options are built and captured by the click handler, so
                // the login screen gets the address shown in the dialog even if the field changes
                // later.
                final String s;
                String email = emailView.getText().toString();
                if (StringUtils.isBlank(email)) {
                    s = savedTextRestorer.getSavedText();
                } else {
                    s = email;
                }

                return new DialogOptions.Builder()
                    .setPositiveListener(
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                events.trackConfirmationBox("Login");
                                Intent intent = intentFactory.createIntent(activity, SocialLoginActivity.class);
                                // The login activity only sees the address if it reads this same
                                // key; the value is the saved text when the field was blank.
                                intent.putExtra("EXTRA_FIELD_EMAIL", s);
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        }
                    )
                    .setNegativeListener(
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                events.trackConfirmationBox("Search");
                                Intent intent = intentFactory.createIntent(activity, RealSearchActivity.class);
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        }
                    )
                    .setItems("<b>" + s + "</b>")
                    .build();

            }
        });

        // Quit dialog: only a negative button is set, and it leaves the screen.
        factories.put(RegisterQuitDialog.key, new Func0<DialogOptions>() {
            @Override
            public DialogOptions call() {
                return new DialogOptions.Builder().setNegativeListener(
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Set before the back press is re-issued, so anything reading the
                            // handler during that press already sees false; the leave event is
                            // tracked after the press.
                            backHandler.setCancellable(false);
                            activity.onBackPressed();
                            events.trackLeave();
                        }
                    }
                ).build();
            }
        });

        // Same address resolution as the success dialog but with no buttons; getText is read
        // twice, once for the blank check and once for the value.
        factories.put(SocialLoginEmailCheckDialog.key, new Func0<DialogOptions>() {
            @Override
            public DialogOptions call() {
                final String s;
                TextView view = (TextView) viewFinder.findView(R.id.activity_entry_email);
                if (StringUtils.isBlank(view.getText().toString())) {
                    s = savedTextRestorer.getSavedText();
                } else {
                    s = view.getText().toString();
                }
                return new DialogOptions.Builder().setItems("<b>" + s + "</b>").build();
            }
        });

        // Conflict dialog: only a positive button, which tracks a Login confirmation, opens the
        // login screen prefilled with the resolved address and finishes this activity.
        factories.put(FacebookConflictDialog.key, new Func0<DialogOptions>() {
            @Override
            public DialogOptions call() {
                final String s;
                TextView view = (TextView) viewFinder.findView(R.id.activity_entry_email);
                if (StringUtils.isBlank(view.getText().toString())) {
                    s = savedTextRestorer.getSavedText();
                } else {
                    s = view.getText().toString();
                }

                return new DialogOptions.Builder()
                    .setPositiveListener(
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                events.trackConfirmationBox("Login");
                                Intent intent = intentFactory.createIntent(activity, SocialLoginActivity.class);
                                intent.putExtra("EXTRA_FIELD_EMAIL", s);
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        }
                    )
                    .build();
            }
        });
    }

    @Override
    public DialogOptions getDialogInfo(Object key) {
        // A missing key and a key mapped to null both give EMPTY, because get returns null in both
        // cases.
        Func0<DialogOptions> factory = factories.get(key);

        if (factory == null) {
            return DialogOptions.EMPTY;
        } else {
            return factory.call();
        }
    }
}

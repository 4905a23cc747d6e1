/*
 * Routes dialog keys to factories that build their options on demand, covering the registration
 * success dialog and the not-confirmed-email dialog. The factories are registered once in the
 * constructor and capture its arguments; getDialogInfo looks one up and calls it each time options
 * are requested. From the success dialog the user either signs in with the resolved Facebook
 * account, with a SignInTask as the login callback, or goes straight to the search screen and
 * leaves this activity.
 */
package net.brasaro.android.activity.social;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import net.brasaro.android.activity.RealSearchActivity;
import net.brasaro.android.analytics.AnalyticsHelper;
import net.brasaro.android.analytics.FacebookLoginEvents;
import net.brasaro.android.api.delegates.Func0;
import net.brasaro.android.api.socialskyscanner.CredentialStore;
import net.brasaro.android.api.socialskyscanner.SocialLoginApi;
import net.brasaro.android.ui.dialog.DialogInfoProvider;
import net.brasaro.android.ui.dialog.DialogLifecycle;
import net.brasaro.android.ui.dialog.DialogOptions;
import net.brasaro.android.ui.dialog.FacebookProgressDialog;
import net.brasaro.android.ui.dialog.NotConfirmedEmailDialog;
import net.brasaro.android.ui.dialog.RegisterSuccessDialog;
import net.brasaro.android.utility.IntentFactory;
import net.brasaro.android.utility.ToastMessenger;

import unnamed.ResendEmailDialogFactory;
import unnamed.SignInTask;

public final class SocialDialogRouter implements DialogInfoProvider{

    /**
     * Keyed by dialog key objects; HashMap lookup uses their equals and hashCode.
     */
    private Map<Object, Func0<DialogOptions>> dialogFactories;

    public SocialDialogRouter(final Activity activity,
                              final Func0<DialogLifecycle> lifecycleFactory,
                              final IntentFactory intentFactory,
                              final SocialLoginApi socialApi,
                              final ToastMessenger messenger,
                              final AccountResolver accountResolver,
                              final FacebookLoginEvents facebookLoginEvents) {


        this.dialogFactories = new HashMap<>();

        this.dialogFactories.put(
            RegisterSuccessDialog.key,
            new Func0<DialogOptions>() {
                @Override
                public DialogOptions call() {
                    // The username is wrapped in bold tags and passed as the dialog's single item.
                    String userName = "<b>" + accountResolver.resolveAccount().username + "</b>";
                    return new DialogOptions.Builder()
                        .setItems(userName)
                        .setPositiveListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // A lifecycle is obtained from the factory at click time rather
                                // than captured when the dialog was built; it shows the Facebook
                                // progress dialog and is also handed to the SignInTask.
                                final DialogLifecycle lifecycle = lifecycleFactory.call();
                                lifecycle.onShow(FacebookProgressDialog.key);
                                facebookLoginEvents.trackValidEmailLogin();
                                // The account is resolved again here, so the credentials used for
                                // login are those stored at click time, which may differ from the
                                // name shown.
                                socialApi.loginWithFacebook(accountResolver.resolveAccount(),
                                    new SignInTask(activity,
                                        lifecycle,
                                        intentFactory,
                                        messenger,
                                        CredentialStore.get(),
                                        facebookLoginEvents,
                                        AnalyticsHelper.getInstance()));
                            }

                        })
                        .setNegativeListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Opens the search activity and finishes this one, so the user
                                // does not return to it with the back button.
                                Intent intent = IntentFactory.createIntent(activity, RealSearchActivity.class);
                                activity.startActivity(intent);
                                activity.finish();
                                facebookLoginEvents.trackValidEmailSearch();
                            }

                        })
                        .build();
                }
            });

        this.dialogFactories.put(
            NotConfirmedEmailDialog.key,
            new Func0<DialogOptions>() {
                @Override
                public DialogOptions call() {
                    // A new ResendEmailDialogFactory is built per request from the same API,
                    // account resolver and messenger, and asked for this key's options.
                    return new ResendEmailDialogFactory(socialApi, accountResolver, messenger)
                        .getDialogInfo(NotConfirmedEmailDialog.key);
                }
            });
    }

    @Override
    public DialogOptions getDialogInfo(Object key) {
        // Unregistered keys yield DialogOptions.EMPTY; a registered factory runs on every call, so
        // options are rebuilt each time.
        Func0<DialogOptions> factory = this.dialogFactories.get(key);
        return factory == null
            ? DialogOptions.EMPTY
            : factory.call();
    }
}

/*
 * Supplies options for the login screen's dialogs by key. The constructor registers one factory
 * per dialog key, and getDialogInfo runs the matching factory each time it is asked, so options
 * are built fresh, not cached. The too-many-attempts dialog gets a negative button that opens the
 * forgotten-password page through the link handler. The email-check dialog shows the address from
 * the email field in bold, or the saved text when the field is blank. Unknown keys yield
 * DialogOptions.EMPTY.
 */
package net.brasaro.android.activity.social;

import android.content.DialogInterface;
import android.widget.TextView;

import com.solvito.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import net.brasaro.android.R;
import net.brasaro.android.api.delegates.Func0;
import net.brasaro.android.ui.dialog.DialogInfoProvider;
import net.brasaro.android.ui.dialog.DialogOptions;
import net.brasaro.android.ui.dialog.SocialLoginEmailCheckDialog;
import net.brasaro.android.ui.dialog.TooManyAttemptsDialog;
import net.brasaro.android.utility.LinkHandler;
import net.brasaro.android.utility.SavedTextRestorer;

import unnamed.RegisterViewFinder;

public final class LoginDialogFactory implements DialogInfoProvider {
    private final Map<Object, Func0<DialogOptions>> factories = new HashMap<Object, Func0<DialogOptions>>();

    public LoginDialogFactory(final LinkHandler linkHandler, final RegisterViewFinder finder, final SavedTextRestorer savedTextRestorer) {
        factories.put(TooManyAttemptsDialog.key, new Func0<DialogOptions>() {
            @Override
            public DialogOptions call() {
                return new DialogOptions.Builder().setNegativeListener(
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            linkHandler.openUrl("http://dev.travel-site.example:8081/uk/en/forgetpassword");
                        }
                    }
                ).build();
            }
        });

        factories.put(SocialLoginEmailCheckDialog.key, new Func0<DialogOptions>() {

            @Override
            public DialogOptions call() {
                // Read when the dialog is built, so it shows what the field holds at that moment.
                // The saved text stands in when the field is empty or blank.
                TextView emailView = (TextView) finder.findView(R.id.activity_entry_email);
                String email = emailView.getText().toString();
                final String s;
                if (StringUtils.isBlank(email)) {
                    s = savedTextRestorer.getSavedText();
                } else {
                    s = email;
                }
                return new DialogOptions.Builder().setItems("<b>" + s + "</b>").build();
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

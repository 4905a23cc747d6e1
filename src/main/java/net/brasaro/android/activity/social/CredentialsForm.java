/*
 * Reads the email and password typed into the registration screen and packs them into login
 * credentials. The fields are looked up anew on every call, so the result reflects their text at
 * that moment.
 */
package net.brasaro.android.activity.social;

import android.widget.TextView;

import net.brasaro.android.R;
import net.brasaro.android.api.socialskyscanner.LoginCredentials;

import unnamed.RegisterViewFinder;

public final class CredentialsForm {

    private final RegisterViewFinder viewFinder;

    public CredentialsForm(RegisterViewFinder viewFinder) {
        this.viewFinder = viewFinder;
    }

    public LoginCredentials readCredentials() {
        TextView userNameTextView = (TextView) this.viewFinder.findView(R.id.activity_entry_email);
        TextView passwordTextView = (TextView) this.viewFinder.findView(R.id.activity_entry_password);

        String userName = userNameTextView.getText().toString();
        String password = passwordTextView.getText().toString();

        // The third constructor argument is left null here.
        LoginCredentials credentials = new LoginCredentials(userName, password, null);
        return credentials;
    }
}

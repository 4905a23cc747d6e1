/*
 * Looks up the e-mail form's views when the screen starts, and on each click passes the typed
 * address together with the access token given at construction to the submitter. The constructor
 * registers both view ids with the finder, which happens before onStart looks them up.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.brasaro.android.R;
import net.brasaro.android.activity.social.EmailRegistrationSubmitter;
import net.brasaro.android.ui.EditTextGroupEnabler;

/**
 * The form that asks a Facebook user for an e-mail address: submit is enabled once an address is
 * typed, and sends it with the Facebook access token.
 */
public final class EmailRegisterScreen extends EmptyActivityCallbacks implements View.OnClickListener {

    private final RegisterViewFinder viewFinder;
    private final EmailRegistrationSubmitter submitter;
    private final String accessToken;

    public EmailRegisterScreen(RegisterViewFinder viewFinder, EmailRegistrationSubmitter submitter, String accessToken) {
        this.viewFinder = viewFinder;
        this.submitter = submitter;
        this.accessToken = accessToken;
        viewFinder.register(R.id.activity_entry_email, R.id.activity_email_register_btn_submit);
    }

    @Override
    public void onStart() {
        View submit = viewFinder.findView(R.id.activity_email_register_btn_submit);
        submit.setOnClickListener(this);
        // updateEnabled is called once here so the button's enabled state matches the field before
        // any typing.
        new EditTextGroupEnabler(submit)
                .addField((EditText) viewFinder.findView(R.id.activity_entry_email))
                .updateEnabled();
    }

    @Override
    public void onClick(View v) {
        // The address is sent exactly as typed, with no trimming or checking here.
        String email = ((TextView) viewFinder.findView(R.id.activity_entry_email)).getText().toString();
        submitter.submit(email, accessToken);
    }
}

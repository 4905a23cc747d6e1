/*
 * Keeps an Action2Proxy of credentials and login result across state bundling, and switches the
 * listener it forwards to as the lifecycle moves. onSaveState restores the proxy from the bundle
 * key or creates a new one, and onRestoreState writes it back under the same key. onStop points
 * the proxy at the delegate, and onBackPressed clears it.
 */
package unnamed;

import net.brasaro.android.api.delegates.Action2;
import net.brasaro.android.api.delegates.Action2Proxy;
import net.brasaro.android.api.socialskyscanner.Credentials;
import net.brasaro.android.api.socialskyscanner.FacebookLoginResult;

public final class FacebookLoginController extends EmptyActivityCallbacks {
    private Action2Proxy<Credentials, FacebookLoginResult> emailRegisterListener;
    private Action2<Credentials, FacebookLoginResult> delegate;

    public final void setDelegate(Action2<Credentials, FacebookLoginResult> delegate) {
        this.delegate = delegate;
    }

    public final Action2Proxy<Credentials, FacebookLoginResult> getEmailRegisterListener() {
        return emailRegisterListener;
    }

    @Override
    public final void onRestoreState(BundleWrapper outState) {
        outState.putSerializable("STATE_EMAIL_REGISTER_LISTENER", emailRegisterListener);
    }

    @Override
    public final void onSaveState(BundleWrapper savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.hasKey("STATE_EMAIL_REGISTER_LISTENER")) {
            // Reusing the stored proxy keeps the listener it held when the activity is recreated.
            // Without the key, a fresh proxy is made.
            emailRegisterListener = (Action2Proxy) savedInstanceState.getSerializable("STATE_EMAIL_REGISTER_LISTENER");
        } else {
            emailRegisterListener = new Action2Proxy<Credentials, FacebookLoginResult>();
        }
    }

    @Override
    public final void onBackPressed() {
        // Needs onSaveState to have run first, because the proxy field stays null until then.
        emailRegisterListener.setListener(null);
    }

    @Override
    public final void onStop() {
        emailRegisterListener.setListener(delegate);
    }
}

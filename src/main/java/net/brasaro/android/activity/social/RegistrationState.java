/*
 * Keeps the registration result proxy across activity recreation and switches its listener with
 * the lifecycle. onRestoreState writes the proxy to the bundle under "STATE_REGISTRATION_PROXY",
 * and onSaveState reads it back or creates a new one. onStop attaches the handler given to
 * setCallback, and onBackPressed detaches it by setting null.
 */
package net.brasaro.android.activity.social;

import net.brasaro.android.api.delegates.Action1Proxy;
import net.brasaro.android.api.socialskyscanner.RegistrationResult;

import unnamed.EmptyActivityCallbacks;
import unnamed.BundleWrapper;

public final class RegistrationState extends EmptyActivityCallbacks {
    private Action1Proxy<RegistrationResult> registrationProxy;
    private RegistrationResultHandler callback;

    public void setCallback(RegistrationResultHandler callback) {
        this.callback = callback;
    }

    public Action1Proxy<RegistrationResult> getRegistrationProxy() {
        return registrationProxy;
    }

    @Override
    public void onRestoreState(BundleWrapper outState) {
        outState.putSerializable("STATE_REGISTRATION_PROXY", registrationProxy);
    }

    @Override
    public void onSaveState(BundleWrapper savedInstanceState) {
        // A null bundle, or one without the key, yields a fresh proxy. Until this method runs the
        // field is null, so onStop and onBackPressed depend on it having run first.
        if (savedInstanceState != null && savedInstanceState.hasKey("STATE_REGISTRATION_PROXY")) {
            registrationProxy = (Action1Proxy<RegistrationResult>) savedInstanceState.getSerializable("STATE_REGISTRATION_PROXY");
        } else {
            registrationProxy = new Action1Proxy<RegistrationResult>();
        }
    }

    @Override
    public void onBackPressed() {
        registrationProxy.setListener(null);
    }

    @Override
    public void onStop() {
        registrationProxy.setListener(callback);
    }
}

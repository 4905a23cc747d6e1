package unnamed;

import net.brasaro.android.api.delegates.Action1;
import net.brasaro.android.api.delegates.Action1Proxy;
import net.brasaro.android.api.socialskyscanner.LoginResult;

/**
 * Holds the proxy that e-mail login results go to, across saved state, so a result that arrives
 * while the screen is away is delivered to the callback once the screen is back.
 */
public final class LoginController extends EmptyActivityCallbacks {
    private Action1Proxy<LoginResult> listener;
    private Action1 callback;

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    public Action1Proxy<LoginResult> getListener() {
        return listener;
    }

    @Override
    public void onRestoreState(BundleWrapper state) {
        state.putSerializable("STATE_LOGIN_LISTENER", listener);
    }

    @Override
    public void onSaveState(BundleWrapper state) {
        if (state != null && state.hasKey("STATE_LOGIN_LISTENER")) {
            listener = (Action1Proxy<LoginResult>) state.getSerializable("STATE_LOGIN_LISTENER");
        } else {
            listener = new Action1Proxy<LoginResult>();
        }
    }

    @Override
    public void onBackPressed() {
        listener.setListener(null);
    }

    @Override
    public void onStop() {
        listener.setListener(callback);
    }
}

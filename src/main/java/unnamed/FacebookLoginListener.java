/*
 * Keeps an Action1Proxy for Facebook login results in state bundles, points it at the sign-in
 * callbacks when the screen stops, and detaches it on back press.
 */
package unnamed;

import net.brasaro.android.api.delegates.Action1Proxy;
import net.brasaro.android.api.socialskyscanner.FacebookLoginResult;

public final class FacebookLoginListener extends EmptyActivityCallbacks
{
	// If you alter this delegate, you must update onRestoreState & onSaveState as appropriate
	private Action1Proxy<FacebookLoginResult> listener;
	private SignInTask callbacks;

    public void setCallbacks(SignInTask callbacks)
    {
        this.callbacks = callbacks;
    }
    
    public Action1Proxy<FacebookLoginResult> getListener()
    {
        return listener;
    }

	@Override
	public void onRestoreState(BundleWrapper state)
	{
		state.putSerializable("STATE_FACEBOOK_LOGIN_LISTENER", listener);
	}

	@Override
    public void onSaveState(BundleWrapper state)
    {
        // Reuses the saved proxy when the bundle has one, otherwise creates a fresh one. Until
        // this runs the field is null, so onBackPressed and onStop would throw.
        if (state != null && state.hasKey("STATE_FACEBOOK_LOGIN_LISTENER"))
        {
            listener = (Action1Proxy<FacebookLoginResult>) state.getSerializable("STATE_FACEBOOK_LOGIN_LISTENER");
        }
        else
        {
            listener = new Action1Proxy<FacebookLoginResult>();
        }
    }

    @Override
    public void onBackPressed()
    {
        listener.setListener(null);
    }

    @Override
    public void onStop()
    {
        listener.setListener(callbacks);
    }
}

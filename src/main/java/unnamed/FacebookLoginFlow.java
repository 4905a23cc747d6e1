package unnamed;

import android.view.View;

import net.brasaro.android.R;
import net.brasaro.android.activity.social.FacebookLoginHelper;

/**
 * The "log in with Facebook" button of a form screen. A click opens the Facebook session and the
 * result goes to the listener's proxy; the activity result is handed back to the Facebook session.
 * Chinese builds hide the button.
 */
public final class FacebookLoginFlow extends EmptyActivityCallbacks implements View.OnClickListener {

    private final RegisterViewFinder viewFinder;
    private final FacebookLoginHelper loginHelper;
    private final FacebookLoginListener listener;
    private final boolean chineseBuild;
    private boolean loginStarted;

    public FacebookLoginFlow(RegisterViewFinder viewFinder, FacebookLoginHelper loginHelper,
                             FacebookLoginListener listener, boolean chineseBuild) {
        this.viewFinder = viewFinder;
        this.loginHelper = loginHelper;
        this.listener = listener;
        this.chineseBuild = chineseBuild;
        viewFinder.register(R.id.activity_facebook_login_btn);
    }

    @Override
    public void onStart() {
        View button = viewFinder.findView(R.id.activity_facebook_login_btn);
        if (chineseBuild) {
            button.setVisibility(View.GONE);
        } else {
            button.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        loggedIn();
    }

    /**
     * Starts the Facebook login; also used to log in with an account that was just registered.
     */
    public void loggedIn() {
        loginStarted = true;
        loginHelper.login(listener.getListener());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, IntentWrapper data) {
        if (loginStarted) {
            loginHelper.onActivityResult2(requestCode, resultCode, data);
        }
    }
}

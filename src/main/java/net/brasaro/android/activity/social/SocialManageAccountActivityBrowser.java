/*
 * Shows account management in a web view fragment with a localized title. Up is enabled, and the
 * up action behaves like the back button. The fragment receives the form view, a locale provider,
 * the search API, a plain WebViewClient and a social launcher for this activity.
 */
package net.brasaro.android.activity.social;

import android.os.Bundle;
import android.webkit.WebViewClient;

import net.brasaro.android.R;
import net.brasaro.android.activity.SkyscannerFragmentActivity;
import net.brasaro.android.api.socialskyscanner.DefaultLocaleProvider;
import net.brasaro.android.api.socialskyscanner.SearchSocialLauncher;

import unnamed.RegisterViewFinder;
import unnamed.ServiceRegistry;
import unnamed.WebViewFragment;

public class SocialManageAccountActivityBrowser extends SkyscannerFragmentActivity {

	@Override
	protected final boolean isActionBarHomeEnabled() {
		return true;
	}

	@Override
	protected final String getActionBarTitle() {
        return getString(R.string.social_manage_account_activity_title);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        RegisterViewFinder formView = new RegisterViewFinder(this, R.layout.activity_manage_account_browser);

        getStateListener().onComplete(formView);
        // A default WebViewClient is passed, with no custom page handling here.
        getStateListener().onComplete(
                new WebViewFragment(formView, new DefaultLocaleProvider(),
                    ServiceRegistry.getSearchApi(), new WebViewClient(),
                    SearchSocialLauncher.create(SocialManageAccountActivityBrowser.this))
                    );

        super.onCreate(savedInstanceState);
    }

    @Override
    public final Runnable getUpAction() {
        final SocialManageAccountActivityBrowser that = this;
        return new Runnable() {
            @Override
            public void run() {
                that.onBackPressed();
            }
        };
    }
}

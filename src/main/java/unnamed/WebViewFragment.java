/*
 * Hosts a web view that shows an account page once an authentication value arrives. The
 * constructor registers the web view and progress ids with the view finder. onStart looks up both
 * views, enables JavaScript, attaches the supplied client and a progress handler, and asks the
 * login API for the auth value through a callback. The callback stores that value as a cookie on
 * the account URL, syncs cookies, and only then loads the URL. onKeyDown turns the back key into
 * in-page back navigation while the page has history.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.solvito.util.Logger;

public class WebViewFragment extends EmptyActivityCallbacks {
    private static final String TAG = Logger.buildTag("flightsearch", WebViewFragment.class);

    private final RegisterViewFinder resources;
    /**
     * Assigned in onStart, so onKeyDown depends on onStart having run first.
     */
    private WebView webView;
    private final WebViewClient webViewClient;
    private final TitledItem sessionSource;
    private final net.brasaro.android.api.socialskyscanner.LogoutListener cookieSource;
    private net.brasaro.android.api.socialskyscanner.SocialLoginApi socialApi;

    public WebViewFragment(final RegisterViewFinder resources, final TitledItem sessionSource, final net.brasaro.android.api.socialskyscanner.SocialLoginApi socialApi, final WebViewClient webViewClient, final net.brasaro.android.api.socialskyscanner.LogoutListener cookieSource) {
        super();
        this.resources = resources;
        this.sessionSource = sessionSource;
        this.socialApi = socialApi;
        this.webViewClient = webViewClient;
        // The ids are registered here, before onStart calls find with the same ids.
        this.resources.register(new int[]{net.brasaro.android.R.id.webview, android.R.id.progress});
        this.cookieSource = cookieSource;
    }

    @SuppressWarnings("synthetic-access")
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onStart() {
        webView = (WebView) this.resources.find(net.brasaro.android.R.id.webview);
        final ProgressBar progress = (ProgressBar) this.resources.find(android.R.id.progress);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Progress of 100 or more hides the bar. Lower values show it and set its value,
                // so 40 shows the bar at 40.
                if (newProgress >= 100) {
                    progress.setVisibility(View.GONE);
                } else {
                    progress.setVisibility(View.VISIBLE);
                    progress.setProgress(newProgress);
                }
            }

        });

        // Captured so the anonymous callback can reach the fragment's private fields.
        final WebViewFragment fragment = this;
        socialApi.getAuthUrl(new net.brasaro.android.api.delegates.Action1() {
            @Override
            public final void call(Object result) {
                String cookieValue = (String) result;
                String accountUrl = net.brasaro.android.api.socialskyscanner.SocialApiUrls.getInstance().getAccountUrl(fragment.sessionSource);
                // The auth result becomes the value of the ssaccounts cookie, so a value abc gives
                // "ssaccounts=abc".
                String cookieKeyValuePair = "ssaccounts=" + cookieValue;

                String.format("Cookie : %s", cookieKeyValuePair);
                // The sync manager is created from the web view's context before the cookie is
                // set, and sync runs afterwards.
                CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(fragment.webView.getContext());

                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setCookie(accountUrl, cookieKeyValuePair);
                cookieSyncManager.sync();

                // Loading comes last so the request can carry the cookie that was just set.
                fragment.webView.loadUrl(accountUrl);
            }
        }, cookieSource);

    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back key on its down action is consumed, and only when the web view can go back.
        // Otherwise false lets the host handle the key.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return false;
    }
}

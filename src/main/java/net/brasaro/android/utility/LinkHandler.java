package net.brasaro.android.utility;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a web link in whatever app views it (normally the browser), started from the given
 * activity.
 */
public final class LinkHandler {
    private final Activity activity;
    private final IntentFactory intentFactory;
    private final UriParser uriParser;

    public LinkHandler(Activity activity, IntentFactory intentFactory, UriParser uriParser) {
        this.activity = activity;
        this.intentFactory = intentFactory;
        this.uriParser = uriParser;
    }

    public final void openUrl(String url) {
        Intent intent = (Intent) intentFactory.call();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData((Uri) uriParser.call(url));
        activity.startActivity(intent);
    }
}

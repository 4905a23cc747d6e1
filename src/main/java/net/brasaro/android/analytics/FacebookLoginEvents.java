/*
 * Reports Facebook login outcomes and valid-email confirmations to an injected EventTracker. Login
 * results go under the source category given at construction, with a label looked up from the
 * status. The valid-email events use the fixed category "FacebookValidEmail" and ignore the
 * source.
 */
package net.brasaro.android.analytics;

import java.util.HashMap;

import net.brasaro.android.api.socialskyscanner.FacebookLoginResult;

public final class FacebookLoginEvents
{
    /**
     * InvalidEmail is reported as "ProvideEmail". Any status not listed here gets a null label,
     * since HashMap.get returns null for a missing key.
     */
    private static HashMap<FacebookLoginResult.Status, String> statusLabels = new HashMap<FacebookLoginResult.Status, String>();
    static  {
        statusLabels.put(FacebookLoginResult.Status.Success, "Success");
        statusLabels.put(FacebookLoginResult.Status.Conflict, "Conflict");
        statusLabels.put(FacebookLoginResult.Status.BadRequest, "BadRequest");
        statusLabels.put(FacebookLoginResult.Status.ServerError, "ServerError");
        statusLabels.put(FacebookLoginResult.Status.InvalidEmail, "ProvideEmail");
    }

    private final String source;
    private final EventTracker tracker;

    public FacebookLoginEvents(String source, EventTracker tracker)
    {
        this.source = source;
        this.tracker = tracker;
    }

    public void trackLoginResult(FacebookLoginResult.Status status)
    {
        tracker.track(source, "LoginWithFacebook", statusLabels.get(status));
    }

    public void trackValidEmailSearch()
    {
        tracker.track("FacebookValidEmail", "OK", "Search");
    }

    public void trackValidEmailLogin()
    {
        tracker.track("FacebookValidEmail", "OK", "Login");
    }
}

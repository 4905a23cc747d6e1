/*
 * Sends the register-or-login screen's two choices to an injected EventTracker under category
 * "RegOrLogin", each with an empty label.
 */
package net.brasaro.android.analytics;

public final class RegOrLoginEvents
{
    private final EventTracker tracker;

    public RegOrLoginEvents(EventTracker tracker)
    {
        this.tracker = tracker;
    }

    public void trackRegister()
    {
        tracker.track("RegOrLogin", "Register", "");
    }

    public void trackLogin()
    {
        tracker.track("RegOrLogin", "Login", "");
    }
}

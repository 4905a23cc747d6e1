/*
 * Sends login home screen actions to an injected EventTracker under category "LoginHome". Only
 * login carries a label, the given source; the others send an empty one.
 */
package net.brasaro.android.analytics;

public final class LoginHomeEvents
{
    private final EventTracker tracker;

    public LoginHomeEvents(EventTracker tracker)
    {
        this.tracker = tracker;
    }

    public void trackRegister()
    {
        tracker.track("LoginHome", "Register", "");
    }

    public void trackLogin(String source)
    {
        tracker.track("LoginHome", "Login", source);
    }

    public void trackForgotPassword()
    {
        tracker.track("LoginHome", "ForgotPassword", "");
    }

}

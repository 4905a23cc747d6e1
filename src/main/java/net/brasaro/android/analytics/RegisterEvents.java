/*
 * Sends registration screen actions to an injected EventTracker under category "Register". Submit,
 * confirmation box and data entry box pass the caller's string as label. Leaving sends
 * "NotComplete", and the terms and privacy links send an empty label.
 */
package net.brasaro.android.analytics;

public final class RegisterEvents
{
    private final EventTracker tracker;

    public RegisterEvents(EventTracker tracker)
    {
        this.tracker = tracker;
    }

    public void trackSubmit(String result)
    {
        tracker.track("Register", "Submit", result);
    }

    public void trackTermsOfUse()
    {
        tracker.track("Register", "TermsOfUse", "");
    }

    public void trackPrivacy()
    {
        tracker.track("Register", "Privacy", "");
    }

    public void trackConfirmationBox(String boxValue)
    {
        tracker.track("Register", "ConfirmationBox", boxValue);
    }

    public void trackDataEntryBox(String boxValue)
    {
        tracker.track("Register", "DataEntryBox", boxValue);
    }

    public void trackLeave()
    {
        tracker.track("Register", "Leave", "NotComplete");
    }
}

// Stand-in for the Google Analytics v2 SDK (Tracker), which is not served: keeps the screens and events it is given in memory and sends nothing.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ab {

    private final List<String> screens = new ArrayList<String>();
    private final List<String> events = new ArrayList<String>();

    ab() {
    }

    /** Event: category, action, label, value. */
    public synchronized void a(String category, String action, String label, Long value) {
        events.add(Arrays.asList(category, action, label, value).toString());
    }

    /** Screen view. */
    public synchronized void c(String screenName) {
        screens.add(screenName);
    }

    /** Custom dimension slot. */
    public void a(int index, String value) {
    }

    /** Campaign parameters for the next hit. */
    public void f(String campaignParams) {
    }

    /** Referrer for the next hit. */
    public void e(String referrerUrl) {
    }

    /** Screens recorded so far, oldest first. */
    public synchronized List<String> getSentScreens() {
        return new ArrayList<String>(screens);
    }

    /** Events recorded so far as "[category, action, label, value]", oldest first. */
    public synchronized List<String> getSentEvents() {
        return new ArrayList<String>(events);
    }
}

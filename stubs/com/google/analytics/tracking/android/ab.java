// Stand-in for the Google Analytics v2 SDK (Tracker), which is not served: keeps the screens, events and custom dimensions it is given in memory and sends nothing.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ab {

    private final String trackingId;
    private final List<String> screens = new ArrayList<String>();
    private final List<String> events = new ArrayList<String>();
    private final Map<Integer, String> dimensions = new HashMap<Integer, String>();
    private String campaign;
    private String referrer;

    ab(String trackingId) {
        this.trackingId = trackingId;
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
    public synchronized void a(int index, String value) {
        dimensions.put(index, value);
    }

    /** Campaign parameters for the next hit. */
    public synchronized void f(String campaignParams) {
        campaign = campaignParams;
    }

    /** Referrer for the next hit. */
    public synchronized void e(String referrerUrl) {
        referrer = referrerUrl;
    }

    public String getTrackingId() {
        return trackingId;
    }

    /** Screens recorded so far, oldest first. */
    public synchronized List<String> getSentScreens() {
        return new ArrayList<String>(screens);
    }

    /** Events recorded so far as "[category, action, label, value]", oldest first. */
    public synchronized List<String> getSentEvents() {
        return new ArrayList<String>(events);
    }

    public synchronized String getCustomDimension(int index) {
        return dimensions.get(index);
    }

    public synchronized String getCampaign() {
        return campaign;
    }

    public synchronized String getReferrer() {
        return referrer;
    }
}

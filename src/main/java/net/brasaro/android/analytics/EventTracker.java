/*
 * Receives one analytics event as category, subtitle and label strings.
 */
package net.brasaro.android.analytics;

public interface EventTracker {

    void track(String category, String subtitle, String label);

}

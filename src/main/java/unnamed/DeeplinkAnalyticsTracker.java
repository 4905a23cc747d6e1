/*
 * Reports deeplink outcomes as analytics events in the Deeplinking category, passing the deeplink
 * string along.
 */
package unnamed;

import net.brasaro.android.analytics.AnalyticsLogger;

public final class DeeplinkAnalyticsTracker implements DeeplinkListener {

    @Override
	public final void trackFailure(String deeplink) {
		AnalyticsLogger.logEvent("Deeplinking", "DeeplinkLaunchFailure", deeplink);
	}

    @Override
	public final void trackSuccess(String deeplink) {
		AnalyticsLogger.logEvent("Deeplinking", "DeeplinkLaunchSuccess", deeplink);
	}
}

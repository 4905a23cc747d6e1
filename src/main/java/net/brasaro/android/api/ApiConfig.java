package net.brasaro.android.api;

import unnamed.RequestOptions;

/**
 * Interface for configuration parser
 */
public interface ApiConfig
{
	/**
	 * countryCode selects a per-country entry. The JSON implementation returns null when there is
	 * no entry.
	 */
	RequestOptions getPlugin(String plugin, String countryCode);

	boolean isInAppBookingDownloadEnabled(String countryCode);

	boolean isAdSlotEnabled(String adUnitId, String countryCode);

	boolean isSocialEnabled(String countryCode);

	boolean isAfsToPlace(String countryCode);

	String getAfsText(String countryCode);

	/**
	 * How the booking dialog title joins its text and the agent name, e.g. "Book with" and
	 * "Agent One".
	 */
	static String getBookingDialogTitleFormat() {
		return "%1$s %2$s";
	}
}

package com.solvito.util;

import java.lang.reflect.Method;
import java.math.RoundingMode;
import java.text.NumberFormat;

/**
 * Util methods for dealing with Strings
 */
public class StringUtils {

	/**
	 * @param string
	 *            The string to test
	 * @return true if and only if the given string is null, empty or contains only
	 *         whitespace characters
	 */
	public static boolean isBlank(final String string) {
		return string == null || string.length() == 0 || string.trim().length() == 0;
	}

	/**
	 * @param string
	 *            The string to test
	 * @return true if and only if the given string is null or has no characters
	 */
	public static boolean isEmpty(final String string) {
		return string == null || string.length() == 0;
	}

	/**
	 * Wrapper for formatRoundedUp - takes a String, converts to float then rounds up and
	 * returns the String value
	 * 
	 * @param dp
	 *            String decimal point value, for example: "0.1050808" or "0.00000112"
	 * @return String String in the format "1"
	 */
	public static String roundUpString(String dp) {
		if (dp == null) {
			return null;
		}

		// Float.valueOf throws NumberFormatException on non-numeric text. Only null is handled
		// here.
		return formatRoundedUp(Float.valueOf(dp));
	}

	/**
	 * Accepts float (for accuracy) and returns a string rounded up
	 * 
	 * @param dp
	 *            float value to round up
	 * @return String into "1"
	 */
	private static String formatRoundedUp(float dp) {
		NumberFormat numberFormat = NumberFormat.getInstance();
		// With no fraction digits and rounding UP, "0.00000112" gives "1". Output uses the default
		// locale's grouping, so 1234.2 gives "1,235" in English locales.
		numberFormat.setMaximumFractionDigits(0);

		// setRoundingMode() is looked up reflectively as it may not be available
		try {
			Method rounding = NumberFormat.class.getDeclaredMethod("setRoundingMode", RoundingMode.class);
			rounding.invoke(numberFormat, RoundingMode.UP);
		} catch (Exception e) {
			// could not set rounding mode, so do it manually
			dp = (float) Math.ceil(dp);
		}
		return numberFormat.format(dp);
	}
}

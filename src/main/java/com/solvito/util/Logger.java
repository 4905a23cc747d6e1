package com.solvito.util;

import java.lang.reflect.Method;

/**
 * Logging, Android or otherwise
 */
public final class Logger {

	/**
	 * Stays false where android.util.Log cannot be found, so messages go to System.out.
	 */
	private static boolean enabled = false;

	/**
	 * Create a tag string in the form KK_[tag]_[class]
	 * 
	 * @param tag
	 *            The tag
	 * @param clazz
	 *            The class to use
	 * @return The composed Tag string in the form KK_[tag]_[class]
	 */
	public static String buildTag(String tag, Class<?> clazz) {
		return "KK_" + tag + "_" + clazz.getSimpleName();
	}

	/**
	 * @param tag
	 *            The tag
	 * @param msg
	 *            The message
	 */
	public static int log(String tag, String msg) {
		return logInternal(tag, msg);
	}

	private static Class<?> logClass;

	static {
		//- Look up the Android Log class and prepare logging events
		try {
			// Looked up reflectively so this class also loads where android.util.Log is absent.
			logClass = Class.forName("android.util.Log");
			Method method = logClass.getMethod("i", new Class[] { String.class, String.class });
			method.invoke(null, new Object[] { "com.solvito.util.Log", "Setting up logging" });
			enabled = true;
		} catch (Exception ex) {
		}
	}

	private static int logInternal(String tag, String msg) {
		if (Logger.enabled) {
			//- It's an Android system does the Log class exist? ZOMG.
			try {
				Method method = logClass.getMethod("println", new Class[] { int.class, String.class, String.class });
				// 5 is Log.WARN, matching the "W: " prefix of the fallback below.
				Object result = method.invoke(null, new Object[] { new Integer(5), tag, msg });
				return ((Integer) result).intValue();
			} catch (Exception ex) {
			}
		}

		//- Event has not been logged to components, log it manually
		StringBuffer b = new StringBuffer();
		// Reached when logging is disabled or the reflective call throws.
		b.append("W: ");
		b.append("[");
		b.append(tag);
		b.append("]\t");
		b.append(msg);
		System.out.println(b.toString());
		return b.length();
	}

}

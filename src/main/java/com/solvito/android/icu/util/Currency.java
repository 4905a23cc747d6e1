/*
 * Turns locales and ISO currency codes into Currency objects whose names and symbols come from
 * native ICU calls. The first lookup copies the bundled ICU data asset into the app's data
 * directory and passes that directory to native code, under double-checked locking on the class.
 * forLocale asks native code for the locale's currency code and then goes through forCode, so both
 * caches share one instance per code.
 */
package com.solvito.android.icu.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

public class Currency {

	private String code;
	private static boolean dataLoaded = false;

	static {
		// Currency and SQLite3 load this same library, and the native methods declared below
		// resolve from it.
		System.loadLibrary("kksqlite3_jni");
	}

	private static final Map<String, Currency> byCode = new Hashtable<String, Currency>();
	private static final Map<String, Currency> byLocale = new Hashtable<String, Currency>();

	public static Currency forLocale(Locale locale, Context context) {
		ensureDataLoaded(context);
		// Keys are Locale.toString() forms such as en_US. Unsupported locales are not cached, so
		// they reach native code again on every call.
		Currency c = byLocale.get(locale.toString());
		if (c == null) {
			String code = getCurrencyCodeNative(locale.toString());
			if (code != null && code.length() > 0) {
				c = forCode(code, context);
				byLocale.put(locale.toString(), c);
			} else {
				throw new IllegalArgumentException("Not a supported ISO 3166 country: " + locale.toString());
			}
		}
		return c;
	}

	public static Currency forCode(String code, Context context) {
		Currency c = byCode.get(code);
		if (c == null) {
			// A cache hit can skip loading only because each instance's constructor has already
			// run ensureDataLoaded.
			c = new Currency(code, context);
			byCode.put(code, c);
		}
		return c;
	}

	private Currency(String code, Context context) {
		ensureDataLoaded(context);
		this.code = code;
	}

	private static void ensureDataLoaded(Context context) {
		if (!dataLoaded) {
			synchronized(Currency.class) {
				if (!dataLoaded) {
					String dir = getDataDirectory(context);
					File db = new File(dir, "icudt44l.dat");
					InputStream is = null;
					OutputStream os = null;
					try {
						// copy the ICU data file out of the assets so the native code can read it
						is = context.getAssets().open("icudt44l.dat");
						os = new FileOutputStream(db);
						byte [] buffer = new byte [1024];
						int read = 0;
						// The loop stops when read returns -1 or 0, and each pass writes only the
						// bytes actually read.
						while ((read = is.read(buffer)) > 0) {
							os.write(buffer, 0, read);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (os != null) {
							try {
								os.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (is != null) {
							try {
								is.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					setDataDirectory(getDataDirectory(context));
					dataLoaded = true;
				}
			}
		}
	}


	/**
	 * If the platform data directory is /data, this yields /data/data/<package>/, always with a
	 * trailing slash.
	 */
	private static String getDataDirectory(Context context) {
		File path = Environment.getDataDirectory();
		File data = new File(path, "/data/" + context.getPackageName() + "/");

		return data.getAbsolutePath() + "/";
	}


	private static native void setDataDirectory(String path);

	public final String getCode() {
		return code;
	}

	public final String getDisplayName(Locale locale) {
		return getNameNative(code, locale.toString(), 1, false);
	}

	public final String getSymbol(Locale locale) {
		return getNameNative(code, locale.toString(), 0, false);
	}

	/**
	 * Looks up a localized name of the currency; nameStyle 0 gives the symbol,
	 * 1 the long name.
	 */
	private static native String getNameNative(String isoCode, String locale,
			int nameStyle, boolean isChoiceFormat);

	private static native String getCurrencyCodeNative(String locale);

}

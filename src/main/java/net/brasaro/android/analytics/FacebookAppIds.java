/*
 * Chooses a Facebook application id string for the current market, and can start
 * FetchFacebookAppIdTask with a context. getFacebookAppId checks the market taken from the
 * manifest package name, then the country code from LocaleAwareFormatter, then returns the default
 * id.
 */
package net.brasaro.android.analytics;

import android.content.Context;
import android.os.AsyncTask;

import com.solvito.util.Logger;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import net.brasaro.android.LocaleAwareFormatter;
import net.brasaro.android.api.AppConfiguration;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FacebookAppIds {
    private static final String logTag = Logger.buildTag("skyscanner", FacebookAppIds.class);

    /**
     * HK, MO and ZH share the TW id; codes not listed here fall through to the next check.
     */
    private static final Map<String, String> appIdsByCountry = new HashMap<String, String>();
    static {
        appIdsByCountry.put("TR", "FACEBOOK_APP_ID_TR");
        appIdsByCountry.put("DK", "FACEBOOK_APP_ID_DK");
        appIdsByCountry.put("NO", "FACEBOOK_APP_ID_NO");
        appIdsByCountry.put("FI", "FACEBOOK_APP_ID_FI");
        appIdsByCountry.put("PL", "FACEBOOK_APP_ID_PL");
        appIdsByCountry.put("GR", "FACEBOOK_APP_ID_GR");
        appIdsByCountry.put("TW", "FACEBOOK_APP_ID_TW");
        appIdsByCountry.put("HK", "FACEBOOK_APP_ID_TW");
        appIdsByCountry.put("MO", "FACEBOOK_APP_ID_TW");
        appIdsByCountry.put("ZH", "FACEBOOK_APP_ID_TW");
        appIdsByCountry.put("CZ", "FACEBOOK_APP_ID_CZ");
        appIdsByCountry.put("HU", "FACEBOOK_APP_ID_HU");
        appIdsByCountry.put("RO", "FACEBOOK_APP_ID_RO");
    }

    public static void fetchFacebookAppId(Context context) {
        FetchFacebookAppIdTask task = new FetchFacebookAppIdTask(context);
        Void[] params = new Void[0];
        // An AsyncTask is started through AsyncTaskInstrumentation.execute and anything else
        // through its own execute, in both cases with no parameters.
        if (!(task instanceof AsyncTask)) {
            task.execute(params);
        } else {
            AsyncTaskInstrumentation.execute((AsyncTask) task, params);
        }
    }

    public static String getFacebookAppId() {
        String defaultAppId = "FACEBOOK_APP_ID_DEFAULT";

        AnalyticsHelper.getInstance();
        String marketName = AnalyticsHelper.getSimpleName(AppConfiguration.manifestPackage).toUpperCase(Locale.US);

        if (appIdsByCountry.containsKey(marketName)) {
            // the market takes priority over the system's region
            return appIdsByCountry.get(marketName);
        }
        String localeCountry = LocaleAwareFormatter.getCountryCode();
        if (appIdsByCountry.containsKey(localeCountry)) {
            return appIdsByCountry.get(localeCountry);
        }

        return defaultAppId;
    }
}

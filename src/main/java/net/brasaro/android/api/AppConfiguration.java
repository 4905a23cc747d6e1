/*
 * Reads the build settings from the configuration resource bundle once, when the class is
 * initialised, and keeps them in static fields for the whole app. The service URLs are built on a
 * base URL. That base is the first bundle URL, or, only when debugInfo is set, one chosen through
 * setBaseUrl or setBaseUrlIndex. The browse and route URL getters cache their strings, and the
 * setters clear those caches, so a switch takes effect on the next get. A missing key or a
 * non-numeric page size makes class initialisation fail.
 */
package net.brasaro.android.api;

import java.util.ResourceBundle;

public final class AppConfiguration
{
    public static boolean sessionFlag = false;
    /**
     * Index 0 holds the baseUrl property and index 1 the baseTestUrl property; setBaseUrlIndex
     * picks between them.
     */
    public static final String[] baseUrls;
    /**
     * Starts as baseUrls[0] and is read by getBaseUrl only when debugInfo is true.
     */
    private static String activeBaseUrl;
    public static final int initialPageSize;
    public static final int pageSizeIncrement;
    public static final boolean debug;

    public static final boolean debugInfo;
    public static final boolean chineseBuild;
    public static final String translationsUpdatedDate;
    public static final String manifestPackage;
    public static String buildName;
    public static final String analyticsId;
    public static int marketplaceId;
    public static String marketplaceKey;
    public static String marketplaceName;


    /**
     * Returns false for marketplace ids 4, 5, 7 and 8, which the static block assigns for four of
     * its targetMarketplace values, and true for every other id, including the fallback id 1.
     */
    public static boolean isSupportedMarketplace()
    {
        return marketplaceId != 4
                && marketplaceId != 5
                && marketplaceId != 7
                && marketplaceId != 8;
    }

    static //reads configuration properties file
    {
        ResourceBundle bundle = ResourceBundle.getBundle("configuration");
        baseUrls = new String[]{
                bundle.getString("baseUrl"),
                bundle.getString("baseTestUrl")
        };
        activeBaseUrl = baseUrls[0];
        initialPageSize = Integer.parseInt(bundle.getString("initialPageSize"));
        pageSizeIncrement = Integer.parseInt(bundle.getString("pageSizeIncrement"));
        debug = Boolean.parseBoolean(bundle.getString("debug"));
        debugInfo = Boolean.parseBoolean(bundle.getString("debugInfo"));
        chineseBuild = Boolean.parseBoolean(bundle.getString("chineseBuild"));
        translationsUpdatedDate = bundle.getString("translationsUpdatedDate");
        manifestPackage = bundle.getString("manifestPackage");
        // Holds one of two key names, chosen by the debug flag, not a value read from the bundle.
        analyticsId = debug ? "ANALYTICS_TRACKING_ID_DEBUG" : "ANALYTICS_TRACKING_ID_RELEASE";

        // Each recognised targetMarketplace value sets id, key and name together, and any other
        // value gets the same three settings as "android". Matching is case-sensitive, so
        // "Android" takes the fallback.
        final String targetMarketplace = bundle.getString("targetMarketplace");
        if (targetMarketplace.equals("android"))
        {
            marketplaceId = 1;
            marketplaceKey = "MARKETPLACE_API_KEY_GOOGLE";
            marketplaceName = "Android_Google";
        }
        else if (targetMarketplace.equals("samsung"))
        {
            marketplaceId = 2;
            marketplaceKey = "MARKETPLACE_API_KEY_SAMSUNG";
            marketplaceName = "Android_Samsung";
        }
        else if (targetMarketplace.equals("vodafone"))
        {
            marketplaceId = 3;
            marketplaceKey = "MARKETPLACE_API_KEY_VODAFONE";
            marketplaceName = "Android_Vodafone";
        }
        else if (targetMarketplace.equals("tstore"))
        {
            marketplaceId = 4;
            marketplaceKey = "MARKETPLACE_API_KEY_TSTORE";
            marketplaceName = "Android_TStore";
        }
        else if (targetMarketplace.equals("anzhi"))
        {
            marketplaceId = 5;
            marketplaceKey = "MARKETPLACE_API_KEY_ANZHI";
            marketplaceName = "Android_Anzhi";
        }
        else if (targetMarketplace.equals("amazon"))
        {
            marketplaceId = 6;
            marketplaceKey = "MARKETPLACE_API_KEY_AMAZON";
            marketplaceName = "Android_Amazon";
        }
        else if (targetMarketplace.equals("yandex"))
        {
            marketplaceId = 7;
            marketplaceKey = "MARKETPLACE_API_KEY_YANDEX";
            marketplaceName = "Android_Yandex";
        }
        else if (targetMarketplace.equals("baidu"))
        {
            marketplaceId = 8;
            marketplaceKey = "MARKETPLACE_API_KEY_BAIDU";
            marketplaceName = "Android_Baidu";
        }
        else
        {
            marketplaceId = 1;
            marketplaceKey = "MARKETPLACE_API_KEY_GOOGLE";
            marketplaceName = "Android_Google";
        }
    }

    private static String browseUrlCache;
    private static String routeDateUrlCache;
    private static String routeBookingUrlCache;


    private static String getBaseUrl()
    {
        // When debugInfo is false the override is ignored and every URL uses baseUrls[0], even
        // after setBaseUrl.
        return debugInfo ? activeBaseUrl : baseUrls[0];
    }

    public static void setBaseUrl(String url)
    {
        if (url == null)
        {
            throw new IllegalArgumentException("url has to be valid");
        }
        activeBaseUrl = url;
        // Clearing the three caches makes each getter rebuild its URL from the new base on its
        // next call; without it they would keep returning URLs on the old base.
        browseUrlCache = null;
        routeDateUrlCache = null;
        routeBookingUrlCache = null;
    }

    public static void setBaseUrlIndex(int baseUrlIndex)
    {
        // An out-of-range index falls back to 0, so with the two bundle URLs an index of 2 or -1
        // selects baseUrls[0].
        baseUrlIndex = baseUrlIndex < 0 || baseUrlIndex >= baseUrls.length ? 0 : baseUrlIndex;
        setBaseUrl(baseUrls[baseUrlIndex]);
    }

    public static String getBrowseUrl()
    {
        if (browseUrlCache == null)
        {
            final String baseUrl = getBaseUrl();
            // A format string with seven %s slots for String.format; only the base part is filled
            // in here.
            browseUrlCache = baseUrl + "/browse/1.0/%s/%s/%s/%s/%s/%s/%s";
        }
        return browseUrlCache;
    }


    public static String getRouteDateUrl()
    {
        if (routeDateUrlCache == null)
        {
            final String baseUrl = getBaseUrl();
            // The page size is fixed into the cached string, so with initialPageSize 20 the URL
            // ends in "pagesize=20".
            routeDateUrlCache = baseUrl + "/routedate/v2.0?dbg=err&pageindex=0&pagesize=" + initialPageSize;
        }
        return routeDateUrlCache;
    }

    public static String getRouteBookingUrl()
    {
        if (routeBookingUrlCache == null)
        {
            final String baseUrl = getBaseUrl();
            // A format string with two %s slots.
            routeBookingUrlCache = baseUrl + "/routedate/v2.0/%s/booking/%s";
        }
        return routeBookingUrlCache;
    }

    public static String getConfigUrl()
    {
        // Not cached, so it always reflects the current base URL.
        return getBaseUrl() + "/app/config/android/config.js";
    }
}

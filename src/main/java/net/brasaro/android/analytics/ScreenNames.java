/*
 * Maps six UserContext values to screen name strings. Every other context, and null, gives an
 * empty string.
 */
package net.brasaro.android.analytics;

import java.util.HashMap;
import java.util.Map;

public final class ScreenNames {

    private static final Map<UserContext, String> screenNames = new HashMap<UserContext, String>();

    static {
        // Screen names differ from the UserContext categories; for example, BookingPanel becomes
        // "Journey_Screen".
        screenNames.put(UserContext.Home, "Home_Screen");
        screenNames.put(UserContext.BookingPanel, "Journey_Screen");
        screenNames.put(UserContext.DayView, "Day_View");
        screenNames.put(UserContext.BrowseView, "Browse_View");
        screenNames.put(UserContext.Recents, "Recents_Screen");
        screenNames.put(UserContext.Favourites, "Favourites_Screen");
    }

    public static String getScreenName(UserContext userContext) {
        return screenNames.containsKey(userContext) ? screenNames.get(userContext) : "";
    }

}

/*
 * Names the screens or areas an analytics event comes from; each carries the category string used
 * in logged events.
 */
package net.brasaro.android.analytics;

public enum UserContext {
    Home("Home"),
    MonthView("MonthView"),
    DayView("DayView"),
    BookingPanel("BookingPanel"),
    Info("Info"),
    Settings("Settings"),
    Widget("Widget"),
    /**
     * Only Recents and Favourites have categories that differ from their names, gaining a "Screen"
     * suffix.
     */
    Recents("RecentsScreen"),
    Favourites("FavouritesScreen"),
    BrowseView("BrowseView"),
    Account("Account"),
    RegOrLogin("RegOrLogin"),
    LoginHome("LoginHome"),
    Register("Register"),
    FacebookValidEmail("FacebookValidEmail"),
    RecentSearches("RecentSearches")
    ;

    private final String category;

    UserContext(String category) {
        this.category = category;
    }

    public static String getCategory(UserContext value) {
        return value.category;
    }

}

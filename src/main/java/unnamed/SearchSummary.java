package unnamed;

/**
 * The route and dates line shown under a window's screenshot.
 */
public final class SearchSummary {
    public final String route;
    public final String dates;

    public SearchSummary(String route, String dates) {
        this.route = route;
        this.dates = dates;
    }
}

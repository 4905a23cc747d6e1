package unnamed;

/**
 * The app advertised in the booking-app banner, as the ad server describes it. EMPTY stands for
 * "no usable answer" and is compared by identity.
 */
public final class AppInfo {

    public static final AppInfo EMPTY = new AppInfo("", "", "", "", "", "");

    public final String clickUrl;
    public final String packageName;
    public final String title;
    public final String iconUrl;
    public final String highDensityIconUrl;
    public final String description;

    public AppInfo(String clickUrl, String packageName, String title, String iconUrl, String highDensityIconUrl, String description) {
        this.clickUrl = clickUrl;
        this.packageName = packageName;
        this.title = title;
        this.iconUrl = iconUrl;
        this.highDensityIconUrl = highDensityIconUrl;
        this.description = description;
    }
}

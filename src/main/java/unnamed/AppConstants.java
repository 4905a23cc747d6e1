package unnamed;

/**
 * Constants shared by the app classes.
 */
public final class AppConstants {
    public static final String TAG = "App";

    private AppConstants() {
    }
}

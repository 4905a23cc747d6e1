package unnamed;

import android.app.Activity;

/**
 * Takes the ad query from the showing screen: its title.
 */
public final class ActivityAdQuerySource implements AdQuerySource {

    private final Activity activity;

    public ActivityAdQuerySource(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final String getQuery() {
        CharSequence title = activity.getTitle();
        return title != null ? title.toString() : "";
    }
}

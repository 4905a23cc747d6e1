/*
 * Places a given view into one of two layout containers when the activity starts, showing that
 * container and hiding the other according to a ToggleRule.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import net.brasaro.android.R;
import net.brasaro.android.ui.ToggleRule;

public final class ContainerPlacer extends EmptyActivityCallbacks {
    private final Activity activity;
    private View view;
    private final ToggleRule layoutPreferences;

    public ContainerPlacer(Activity activity, View view, ToggleRule layoutPreferences) {
        this.activity = activity;
        this.view = view;
        this.layoutPreferences = layoutPreferences;
    }

    @Override
    public final void onStart() {
        ViewGroup show = null;
        ViewGroup hide = null;
        // shouldShowSingle is checked first, so if both rules hold the left-hand container wins;
        // if neither holds, both locals stay null and nothing is changed.
        if (this.layoutPreferences.shouldShowSingle()) {
            show = (ViewGroup) this.activity.findViewById(R.id.left_hand_container);
            hide = (ViewGroup) this.activity.findViewById(R.id.top_container);
        } else if (this.layoutPreferences.shouldShowDual()) {
            show = (ViewGroup) this.activity.findViewById(R.id.top_container);
            hide = (ViewGroup) this.activity.findViewById(R.id.left_hand_container);
        }
        
        // hide is set in the same branch as show, so it is used here without a separate check.
        if (show != null) {
            show.addView(this.view);
            show.setVisibility(View.VISIBLE);
            hide.setVisibility(View.GONE);
        }
    }
}

package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;

import net.brasaro.android.R;

/**
 * The modal action bar (title, cancel, optional done) with an extra view placed in it, used on
 * large screens to put a picker's quick-pick buttons into the bar.
 */
public final class CustomViewActionBarHelper extends ModalMenu {
    private ViewGroup customView;

    public CustomViewActionBarHelper(Context context, ActionBar actionBar, int titleRes, View.OnClickListener cancelListener, View.OnClickListener doneListener) {
        super(context, actionBar, titleRes, cancelListener, doneListener);
    }

    /** The view shown in the bar beside the title; returns this helper for registering. */
    public CustomViewActionBarHelper setCustomView(ViewGroup view) {
        customView = view;
        return this;
    }

    @Override
    protected LinearLayout inflateLayout(LayoutInflater inflater) {
        LinearLayout layout = super.inflateLayout(inflater);
        if (customView != null) {
            if (customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            // Placed just before the done button, or last when the layout has none at its top level.
            int index = layout.indexOfChild(layout.findViewById(R.id.menu_done));
            layout.addView(customView, index >= 0 ? index : layout.getChildCount(), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        return layout;
    }
}

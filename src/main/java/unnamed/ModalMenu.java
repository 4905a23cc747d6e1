/*
 * Replaces the action bar's home, title and up display with a custom layout. The layout holds a
 * title, an optional done button and a cancel button, wired to the listeners given at
 * construction. All of this happens in onCreateOptionsMenu, and only while the action bar is
 * showing.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;

import net.brasaro.android.R;
import net.brasaro.android.utility.UpperCaseUtils;

public class ModalMenu extends EmptyActivityCallbacks
{
    private final View.OnClickListener cancelListener;
    private final View.OnClickListener doneListener;

	private final ActionBar actionBar;
    private final Context context;
    private final int titleRes;

    public ModalMenu(Context context, ActionBar actionBar, int titleRes, View.OnClickListener cancelListener, View.OnClickListener doneListener)
    {
        this.context = context;
        this.actionBar = actionBar;
        this.titleRes = titleRes;
        this.cancelListener = cancelListener;
        this.doneListener = doneListener;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        // With a hidden action bar nothing is changed, yet true is still returned.
        if (actionBar.isShowing())
        {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);

            LinearLayout layout = inflateLayout(LayoutInflater.from(context));

            ((TextView)layout.findViewById(R.id.menu_title)).setText(titleRes);

            View done = layout.findViewById(R.id.menu_done);
            // A null doneListener leaves the done view with the layout's own visibility and no
            // click listener.
            if (doneListener != null) 
            {
                done.setVisibility(View.VISIBLE);
                done.setOnClickListener(doneListener);
            }

            UpperCaseUtils.uppercaseText((TextView)layout.findViewById(R.id.menu_done_text));
            layout.findViewById(R.id.menu_cancel).setOnClickListener(cancelListener); 

            // The custom view fills the action bar in both directions.
            actionBar.setCustomView(layout, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
            actionBar.setDisplayShowCustomEnabled(true);
        }

        return true;
    }

    /**
     * Subclasses may supply another layout, which must be a LinearLayout holding the same ids. It
     * is inflated with no parent.
     */
    protected LinearLayout inflateLayout(LayoutInflater inflater) {
        return (LinearLayout) inflater.inflate(R.layout.modal_activity_menu_view, null);
    }
}

/*
 * A LinearLayout that shows the adult, child and infant counts of a Passengers object, each as the
 * number followed by a localized multiplier string, with icons for children and infants. Child and
 * infant entries and their icons are removed from layout when their count is zero, while this
 * class never changes the adult entry's visibility. The three auto-resizing count views are
 * grouped through TextSizeSynchronizer. adjustBottomMargins can be called to bottom-align them
 * with a small negative margin.
 */
package net.brasaro.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvito.android.ui.AutoResizeTextView;
import com.solvito.android.ui.TextSizeSynchronizer;

import net.brasaro.android.R;
import net.brasaro.android.api.model.Passengers;

import unnamed.DisplayUtils;

public class PassengersSummary extends LinearLayout
{

    private AutoResizeTextView adultsCountView;
    private AutoResizeTextView childrenCountView;
    private ImageView childrenIconView;
    private AutoResizeTextView infantsCountView;
    private ImageView infantsIconView;
    private Passengers passengers;

    public PassengersSummary(Context context)
    {
        super(context);
        initViews();
    }

    public PassengersSummary(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        initViews();
    }

    /**
     * Applies a negative bottom margin of 2dp, converted to pixels, to all three count views at
     * once.
     */
    public final void adjustBottomMargins(){
    	int bottom = -DisplayUtils.dpToPx(2, getContext());
    	alignBottom(bottom, adultsCountView);
    	alignBottom(bottom, childrenCountView);
    	alignBottom(bottom, infantsCountView);
    }
    
    /**
     * Edits the view's existing LayoutParams; the cast requires the view's parent to be a
     * LinearLayout, otherwise it throws ClassCastException.
     */
    private static void alignBottom(int bottom, AutoResizeTextView textViewToSync){
        android.widget.LinearLayout.LayoutParams currentLayout = (android.widget.LinearLayout.LayoutParams) textViewToSync.getLayoutParams();
        // Applied both to the view's position in its parent and to its text.
        currentLayout.gravity = Gravity.BOTTOM;
        textViewToSync.setGravity(Gravity.BOTTOM);
        currentLayout.setMargins(0, 0, 0, bottom);
        // Reassigning the edited params makes the new gravity and margin take effect in layout.
        textViewToSync.setLayoutParams(currentLayout);
    }        
        
    private void initViews()
    {
        // Inflated without a parent, so its layout params are supplied below as wrap content for
        // both width and height.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.passengers_summary, null, false);
        // Both this view and the inflated child copy their parent's drawable state, so pressed or
        // selected states reach the inner views.
        view.setDuplicateParentStateEnabled(true);
        setDuplicateParentStateEnabled(true);
        addView(view, new android.widget.LinearLayout.LayoutParams(-2, -2));
        adultsCountView = (AutoResizeTextView)findViewById(R.id.passengers_summary_adults_count);
        childrenCountView = (AutoResizeTextView)findViewById(R.id.passengers_summary_children_count);
        childrenIconView = (ImageView)findViewById(R.id.passengers_summary_children_icon);
        infantsCountView = (AutoResizeTextView)findViewById(R.id.passengers_summary_infants_count);
        infantsIconView = (ImageView)findViewById(R.id.passengers_summary_infants_icon);
        // Registers all three count views with one synchronizer call.
        TextSizeSynchronizer.of(adultsCountView, childrenCountView, infantsCountView);
    }

    /**
     * Requires a non-null Passengers, since its getters are called right away; for example, two
     * children and the multiplier string s give "2" followed by s.
     */
    public void setPassengers(Passengers passengers1)
    {
        passengers = passengers1;
        String s = getResources().getString(R.string.searchresults_passenger_multiply);
        adultsCountView.setText((new StringBuilder()).append(passengers.getAdults()).append(s).toString());
        childrenCountView.setText((new StringBuilder()).append(passengers.getChildren()).append(s).toString());
        infantsCountView.setText((new StringBuilder()).append(passengers.getInfants()).append(s).toString());
        // Both branches set visibility explicitly, so an entry hidden for an earlier zero shows
        // again when the count becomes non-zero.
        if (passengers.getChildren() == 0)
        {
            // Hidden entries take no space.
            childrenCountView.setVisibility(View.GONE);
            childrenIconView.setVisibility(View.GONE);
        } else
        {
            childrenCountView.setVisibility(View.VISIBLE);
            childrenIconView.setVisibility(View.VISIBLE);
        }
        if (passengers.getInfants() == 0)
        {
            infantsCountView.setVisibility(View.GONE);
            infantsIconView.setVisibility(View.GONE);
            return;
        } else
        {
            infantsCountView.setVisibility(View.VISIBLE);
            infantsIconView.setVisibility(View.VISIBLE);
            return;
        }
    }
}

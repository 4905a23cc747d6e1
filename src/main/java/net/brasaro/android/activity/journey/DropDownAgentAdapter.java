/*
 * Flat spinner adapter over a copy of the mapped agents. The collapsed spinner gets a new view
 * from BookingAgentViewFactory for the selected position, while each drop-down row is a
 * JourneyBookingOption bound to the agent at that position.
 */
package net.brasaro.android.activity.journey;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import net.brasaro.android.api.model.journeydetails.ItineraryBookingItem;
import net.brasaro.android.ui.JourneyBookingOption;
import net.brasaro.android.ui.OptionSet;

final class DropDownAgentAdapter extends ArrayAdapter<ItineraryBookingItem> {

    private final List<OptionSet> agents;
    private final BookingAgentViewFactory viewFactory;

    public DropDownAgentAdapter(Context context, List<OptionSet> agents) {
        super(context, 0);
        this.viewFactory = new BookingAgentViewFactory(this.getContext());
        // Copying means later changes to the caller's list do not change this adapter's count or
        // rows.
        this.agents = new ArrayList<OptionSet>(agents);
    }

    @Override
    public final int getCount() {
        return this.agents.size();
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        OptionSet agent = this.agents.get(position);
        View view;

        // A recycled view is cast to JourneyBookingOption, so it relies on drop-down rows all
        // coming from this method.
        if(convertView == null) {
            view = new JourneyBookingOption(getContext());
        } else {
            view = convertView;
        }
        ((JourneyBookingOption) view).bind(agent);
        view.setTag(agent);
        return view;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Unlike the drop-down, convertView is ignored here and a new closed view is built each
        // time.
        return this.viewFactory.createAgentView(this.agents.get(position));
    }
}

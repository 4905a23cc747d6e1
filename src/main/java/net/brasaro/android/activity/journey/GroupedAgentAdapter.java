/*
 * Spinner adapter that reorders the agents into sections with SectionArranger, where SECONDARY and
 * TERTIARY entries stand for the mobile-sites and desktop-sites headers. Header positions are
 * disabled and get view type 0; every other entry is type 1. In the drop-down, headers are
 * inflated from the header layout with their section text, and other entries become a bound
 * JourneyBookingOption. The collapsed spinner uses BookingAgentViewFactory for whatever entry sits
 * at the selected position.
 */
package net.brasaro.android.activity.journey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.brasaro.android.R;
import net.brasaro.android.api.model.journeydetails.ItineraryBookingItem;
import net.brasaro.android.ui.JourneyBookingOption;
import net.brasaro.android.ui.OptionSet;
import net.brasaro.android.ui.SectionArranger;

final class GroupedAgentAdapter extends ArrayAdapter<ItineraryBookingItem> {

    /**
     * Shared by all instances and filled once in the static block; membership is what marks an
     * entry as a header.
     */
    private static Set<OptionSet> headerTypes = new HashSet<OptionSet>();
    private final List<OptionSet> agents;
    private final int itemCount;
    private final LayoutInflater inflater;
    private final BookingAgentViewFactory viewFactory;

    static {
        headerTypes.add(OptionSet.SECONDARY);
        headerTypes.add(OptionSet.TERTIARY);
    }

    public GroupedAgentAdapter(Context context, List<OptionSet> agents) {
        super(context, 0);
        this.viewFactory = new BookingAgentViewFactory(this.getContext());
        this.itemCount = agents.size();
        // Every position passed to this adapter indexes the arranged list, not the caller's list;
        // the caller's size is kept apart in itemCount.
        this.agents = new SectionArranger().arrange(agents);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final boolean isEnabled(int position) {
        // Disabling header positions stops them from being chosen in the drop-down.
        return !headerTypes.contains(this.agents.get(position));
    }

    @Override
    public final int getCount() {
        return this.agents.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Headers map to type 0 and agents to type 1.
        return headerTypes.contains(this.agents.get(position)) ? 0 : 1;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return this.viewFactory.createAgentView(this.agents.get(position));
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        OptionSet agent = this.agents.get(position);
        View retVal;
        // Headers are matched by reference against the two constants; convertView is never reused,
        // so each drop-down row is built new.
        if(agent == OptionSet.SECONDARY) {
            retVal = this.createHeaderView(R.string.journey_detail_mobile_sites_header);
        }  else if(agent == OptionSet.TERTIARY){
            retVal = this.createHeaderView(R.string.journey_detail_desktop_sites_header);
        }  else {
            retVal = new JourneyBookingOption(this.getContext());
            JourneyBookingOption view = (JourneyBookingOption) retVal;
            view.bind(agent);
            retVal.setTag(agent);
        }

        return retVal;
    }

    private View createHeaderView(int headerId) {
        // Inflated with no parent, so every call yields a fresh header view.
        View header = inflater.inflate(R.layout.booking_agent_header, null);
        TextView view = (TextView) header.findViewById(R.id.header_text);
        view.setText(headerId);
        return header;
    }

}

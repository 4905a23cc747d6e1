/*
 * Builds the spinner adapter for a journey search result's booking agents. If the result's first
 * option is not complete, a one-row placeholder adapter is returned and no option is mapped.
 * Otherwise each itinerary option is turned into an OptionSet by the view builder, using the
 * result's agent image base URL and the current device capabilities. The kept entries then go to a
 * sectioned adapter when the filter is mobile-only, or to a flat drop-down adapter when it is not.
 */
package net.brasaro.android.activity.journey;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

import net.brasaro.android.ItineraryBookingViewBuilder;
import net.brasaro.android.api.model.Filter;
import net.brasaro.android.api.model.journeydetails.ItineraryBookingItem;
import net.brasaro.android.api.model.journeydetails.ItineraryOption;
import net.brasaro.android.api.searchresults.JourneySearchResult;
import net.brasaro.android.ui.OptionSet;

import unnamed.DeviceCapabilities;

public final class BookingAgentAdapterFactory {

    private final Context context;
    private final ItineraryBookingViewBuilder agentMapper;
    private final JourneyBookingAgentUtils journeyAgentUtils;

    public BookingAgentAdapterFactory(Context context, JourneyBookingAgentUtils journeyAgentUtils, ItineraryBookingViewBuilder agentMapper) {
        this.journeyAgentUtils = journeyAgentUtils;
        this.context = context;
        this.agentMapper = agentMapper;
    }

    public final SpinnerAdapter createAdapter(JourneySearchResult result, Filter filter) {
        ArrayAdapter<ItineraryBookingItem> retVal;

        // An incomplete first option short-circuits everything: the placeholder always shows one
        // row, whatever number of options the result holds.
        if(!result.isFirstOptionComplete()) {
            retVal = new ClosedAgentAdapter(this.context);
        } else {
            List<OptionSet> agents = new ArrayList<OptionSet>();
            int itemCount = 0;
            for(ItineraryOption itRet : result.getItineraryOptions()) {
                // itemCount gives each option its position: the first option gets 0, the second 1,
                // and so on. It advances even for options whose mapped value is dropped below.
                OptionSet agentView = this.agentMapper.buildViewModel(itRet, itemCount++, result.getMetadata().getAgentImageBaseUrl(), DeviceCapabilities.current());
                // Mapped values identical to OptionSet.PRIMARY are left out of the adapter's list.
                if(agentView != OptionSet.PRIMARY) {
                    agents.add(agentView);
                }
            }

            if(filter.isMobileOnly()) {
                retVal = new GroupedAgentAdapter(this.context, agents);
            } else {
                retVal = new DropDownAgentAdapter(this.context, agents);
            }
        }

        return retVal;
    }
}

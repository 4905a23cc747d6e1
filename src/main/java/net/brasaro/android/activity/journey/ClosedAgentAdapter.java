/*
 * Placeholder spinner adapter, chosen by the factory while the first option is incomplete; it
 * holds no items and shows one row with the multiple-agents text.
 */
package net.brasaro.android.activity.journey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import net.brasaro.android.R;
import net.brasaro.android.api.model.journeydetails.ItineraryBookingItem;

final class ClosedAgentAdapter extends ArrayAdapter<ItineraryBookingItem> {


    public ClosedAgentAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public final int getCount() {
        return 1;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when given; the text is set again on both paths, so a recycled
        // row never keeps old text.
        if (convertView == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            convertView = vi.inflate(R.layout.journey_results_booking_agent_spinner_closed, null);
        }
        TextView singleAgentName = (TextView) convertView.findViewById(R.id.single_agent_name);
        singleAgentName.setText(R.string.journey_multipleagents);
        return convertView;
    }
}

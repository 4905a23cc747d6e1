package net.brasaro.android.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.brasaro.android.LocaleAwareFormatter;
import net.brasaro.android.R;
import net.brasaro.android.api.model.Filter;

/**
 * Rows of the results sort dialog, in sort-type order: price, outbound departure and arrival,
 * then (return trips only, through addArrivalOptions) inbound departure and arrival, airline and
 * duration. On a return trip a row's position is its sort type.
 */
final class SortOptionsAdapter extends BaseAdapter {

    private final Context context;
    private final List<SortOption> options = new ArrayList<SortOption>();

    SortOptionsAdapter(Context context, ItineraryResultsActivity activity) {
        this.context = context;
        // The price row names the currency the results are shown in.
        options.add(new SortOption(Filter.ORDER_BY_PRICE, context.getString(
                R.string.searchresults_currency_label, LocaleAwareFormatter.getCurrencyCode())));
        options.add(new SortOption(Filter.ORDER_BY_OUTDEPART, context.getString(R.string.sortby_outbound_departure)));
        options.add(new SortOption(Filter.ORDER_BY_OUTARRIVE, context.getString(R.string.sortby_outbound_arrival)));
        options.add(new SortOption(Filter.ORDER_BY_CARRIER, context.getString(R.string.sortby_airline)));
        options.add(new SortOption(Filter.ORDER_BY_DURATION, context.getString(R.string.sortby_duration)));
    }

    /**
     * Adds the inbound departure and arrival rows after the outbound ones.
     */
    void addArrivalOptions() {
        options.add(3, new SortOption(Filter.ORDER_BY_INDEPART, context.getString(R.string.sortby_inbound_departure)));
        options.add(4, new SortOption(Filter.ORDER_BY_INARRIVE, context.getString(R.string.sortby_inbound_arrival)));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return options.get(position).sortType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(context).inflate(
                android.R.layout.simple_list_item_single_choice, parent, false));
        view.setText(options.get(position).label);
        return view;
    }
}

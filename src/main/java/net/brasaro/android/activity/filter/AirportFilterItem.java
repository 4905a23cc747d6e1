/*
 * Builds an airport row on top of CheckboxCheckableFilterItem, with a styled name and a plain
 * "from" price line.
 */
package net.brasaro.android.activity.filter;

import android.content.Context;
import android.text.Spanned;
import android.widget.TextView;

import net.brasaro.android.R;
import net.brasaro.android.api.AppSettings;

import unnamed.DisplayUtils;

public class AirportFilterItem extends CheckboxCheckableFilterItem {

    private TextView nameText;
    private TextView fromPriceText;

    public AirportFilterItem(final Context context) {
        super(context);
    }

    @Override
    final int getLayoutResource() {
        return R.layout.airport_filter_item;
    }

    @Override
    protected final void initViews() {
        super.initViews();
        nameText = (TextView) findViewById(R.id.airport_filter_item_text);
        fromPriceText = (TextView) findViewById(R.id.airport_filter_item_from_price);
        setMinimumHeight(DisplayUtils.dpToPx(60, getContext()));
    }

    /**
     * Takes a Spanned, so the spans of already-styled text are kept.
     */
    public void setText(Spanned text) {
        nameText.setText(text);
    }

    public void setPrice(float price) {
        fromPriceText.setVisibility(VISIBLE);
        String priceText = AppSettings.formatPrice(price, false, true, getContext());
        // Uses the same string resource as the airline row, without bold markup and without HTML
        // parsing.
        String fromPriceString = getResources().getString(R.string.refineresults_airline_from,
                    priceText);
        fromPriceText.setText(fromPriceString);
    }

}

/*
 * Builds a stops row on top of CheckboxCheckableFilterItem, with a name and a "from" price line
 * that can be hidden or shown in bold.
 */
package net.brasaro.android.activity.filter;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import net.brasaro.android.R;
import net.brasaro.android.api.AppSettings;

import unnamed.DisplayUtils;

public class StopsFilterItem extends CheckboxCheckableFilterItem {

    private TextView nameText;
    private TextView fromPriceText;

    public StopsFilterItem(final Context context) {
        this(context, null);
    }

    public StopsFilterItem(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public StopsFilterItem(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    final int getLayoutResource() {
        return R.layout.stops_filter_item;
    }

    @Override
    protected final void initViews() {
        super.initViews();

        // Sets a minimum row height of 60dp, converted to pixels.
        setMinimumHeight(DisplayUtils.dpToPx(60, getContext()));
        nameText = (TextView) findViewById(R.id.stops_filter_item_text);
        fromPriceText = (TextView) findViewById(R.id.stops_filter_item_from_price);
    }

    public void setText(String text) {
        nameText.setText(text);
    }

    public final void hidePrice() {
        fromPriceText.setVisibility(GONE);
    }

    public final void setPrice(double price) {
        fromPriceText.setVisibility(VISIBLE);
        // The double is converted through its decimal string, so 123.45 becomes "123.45" and then
        // 123.45f. Zero is short-circuited to 0.
        float priceFloat = price == 0.0 ? 0 : Float.valueOf(Double.toString(price));
        String priceText = AppSettings.formatPrice(priceFloat, false, true, getContext());
        // The formatted price is wrapped in bold tags, which Html.fromHtml renders.
        String fromPriceString = getResources().getString(R.string.refineresults_airline_from,
                "<b>" + priceText + "</b>");
        fromPriceText.setText(Html.fromHtml(fromPriceString));
    }

}

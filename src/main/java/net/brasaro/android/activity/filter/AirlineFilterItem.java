/*
 * Builds a carrier row on top of CheckboxCheckableFilterItem, adding a name, a "from" price and a
 * cached logo image loaded from a URL or a drawable resource.
 */
package net.brasaro.android.activity.filter;

import android.content.Context;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvito.android.ui.CachedImageView;

import net.brasaro.android.R;
import net.brasaro.android.api.AppSettings;

import unnamed.DisplayUtils;

public class AirlineFilterItem extends CheckboxCheckableFilterItem {

    /**
     * Package-private so that the airline adapter can hide the price line directly.
     */
    TextView fromPriceText;
    private TextView nameText;
    private CachedImageView logoImage;

    public AirlineFilterItem(final Context context) {
        super(context);
    }

    @Override
    final int getLayoutResource() {
        return R.layout.airline_filter_item;
    }

    @Override
    protected final void initViews() {
        super.initViews();
        nameText = (TextView) findViewById(R.id.airline_filter_item_text);
        fromPriceText = (TextView) findViewById(R.id.airline_filter_item_from_price);
        logoImage = (CachedImageView) findViewById(R.id.airline_filter_airline_image);
        // The placeholder shows until the remote logo loads, and the loading spinner is turned
        // off.
        logoImage.setPlaceholder(getResources().getDrawable(R.drawable.searchresults_tableheader_tail_normal));
        logoImage.setScaleType(ImageView.ScaleType.FIT_XY);
        logoImage.setShowSpinner(false);

        setMinimumHeight(DisplayUtils.dpToPx(60, getContext()));
    }

    public void setText(String text) {
        nameText.setText(text);
    }

    public void setPrice(float price) {
        // The view is made visible each time, which undoes a GONE left by a recycled row.
        fromPriceText.setVisibility(VISIBLE);
        String priceText = AppSettings.formatPrice(price, false, true, getContext());
        // The formatted price is wrapped in bold tags, and Html.fromHtml renders them.
        String fromPriceString = getResources().getString(R.string.refineresults_airline_from,
                "<b>" + priceText + "</b>");
        fromPriceText.setText(Html.fromHtml(fromPriceString));
    }

    public void setAirlineImageUrl(String url) {
        logoImage.setRemoteUrl(url);
    }

    public void setAirlineImageResource(int resId) {
        logoImage.setImageDrawable(getResources().getDrawable(resId));
    }
}

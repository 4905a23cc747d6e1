/*
 * A row view for one browse route. bindRoute fills in the place name, either the price or an
 * unknown-price placeholder, and a direct or indirect stops label with its own color. Child views
 * are inflated and looked up once, and bindRoute only changes their contents, so it can be called
 * again for each new route.
 */
package net.brasaro.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.android.ui.TruncatableTextView;

import net.brasaro.android.LocaleAwareFormatter;
import net.brasaro.android.R;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.destinations.BrowseRoute;

import unnamed.PlaceUrls;

public class DestinationBrowseItem extends LinearLayout {
    private TruncatableTextView destinationName;
    private TextView carriers;
    private TextView price;
    private View unknownPriceView;

    private Context context;

    public DestinationBrowseItem(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public DestinationBrowseItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflating with this as the attached parent puts the layout's contents straight inside
        // this view.
        LayoutInflater.from(context).inflate(R.layout.destination_browse_item, this, true);

        destinationName = (TruncatableTextView) findViewById(R.id.destination_name);
        carriers = (TextView) findViewById(R.id.carriers);
        price = (TextView) findViewById(R.id.price);
        // A color state list lets the price text color follow the view's state.
        price.setTextColor(getResources().getColorStateList(R.color.cell_button_text));

        unknownPriceView = findViewById(R.id.destination_browse_item_unknown_price);
    }

    /**
     * The stage chooses which end of the route is named: the origin for origin-airport browsing,
     * and the destination for the airport or country stages. Any other stage leaves the previous
     * name in place.
     */
    public final void bindRoute(BrowseRoute route, Search.Stage stage) {

        // Name
        switch (stage) {
        case BrowseOriginAirport:
            destinationName.setTruncatableText(PlaceUrls.formatPlaceRange(route.getOrigin(), null, null, true));
            break;

        case BrowseDestinationAirport:
        case BrowseDestinationCountry:
            destinationName.setTruncatableText(PlaceUrls.formatPlaceRange(route.getDestination(), null, null, true));
            break;
        }

        // Price
        double routePrice = route.getPrice();
        // A price of Float.MAX_VALUE or more counts as unknown, so the placeholder replaces the
        // price text.
        if (routePrice < Float.MAX_VALUE) {
            price.setText(LocaleAwareFormatter.formatPrice((float) routePrice, true, true, getContext()));
            unknownPriceView.setVisibility(View.GONE);
            price.setVisibility(View.VISIBLE);
        } else {
            unknownPriceView.setVisibility(View.VISIBLE);
            price.setVisibility(View.GONE);
        }

        // Carriers
        if (route.isDirect()) {
            carriers.setTextColor(getResources().getColorStateList(R.color.itinerary_0_stop_count));
            carriers.setText(getResources().getString(R.string.routebrowse_stops_direct));
        } else {
            carriers.setTextColor(getResources().getColorStateList(R.color.itinerary_1_stop_count));
            carriers.setText(getResources().getString(R.string.routebrowse_stops_indirect));
        }
    }
}

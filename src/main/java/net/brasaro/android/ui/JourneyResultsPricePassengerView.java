/*
 * Shows a journey result's price, cabin class, passengers, and whether the price is estimated and
 * the option is mobile optimised. Each setter updates one inflated child independently, so callers
 * can set these in any order.
 */
package net.brasaro.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.android.ui.AutoResizeTextView;

import net.brasaro.android.R;
import net.brasaro.android.api.AppSettings;
import net.brasaro.android.api.model.Passengers;
import net.brasaro.android.api.model.Search;

public class JourneyResultsPricePassengerView extends LinearLayout {
    private TextView priceText;
    private AutoResizeTextView cabinClassText;
    private TextView estimatedPriceText;
    private PassengersSummary passengersSummary;

    private TextView mobileOptimisedText;

    public JourneyResultsPricePassengerView(Context context) {
        this(context, null);
    }

    public JourneyResultsPricePassengerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JourneyResultsPricePassengerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addView(LayoutInflater.from(getContext()).inflate(
                        R.layout.view_journey_results_pricing_passenger_detail, null, false),
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        );

        priceText = (TextView) findViewById(R.id.journey_result_price);
        cabinClassText = (AutoResizeTextView) findViewById(R.id.journey_results_cabin_class);
        estimatedPriceText = (TextView) findViewById(R.id.journey_estimated_price_text);
        mobileOptimisedText = (TextView) findViewById(R.id.mobile_optimised);
        passengersSummary = (PassengersSummary) findViewById(R.id.journey_result_passengers);
    }

    /**
     * Only ever makes the price visible; nothing here hides it again.
     */
    public final void showPrice() {
        priceText.setVisibility(VISIBLE);
    }

    public void setCabinClass(Search.CabinClass cabinClass) {
        // Economy leaves the cabin label as the layout has it; any other class sets the label from
        // the class's string id and shows it, and it is never hidden again here.
        if (cabinClass != Search.CabinClass.Economy) {
            cabinClassText.setText(getResources().getString(cabinClass.getStringId()));
            cabinClassText.setVisibility(VISIBLE);
        }
    }

    public void setPrice(float price) {
        // Prices at or below 0.001, including zero and negatives, show a dash. For example, 0.0005
        // shows "-", while 12.5 is passed to AppSettings.formatPrice with both flags false.
        if (price <= 0.001F) {
            priceText.setText("-");
        } else {
            priceText.setText(AppSettings.formatPrice(price, false, false, getContext()));
        }
    }

    public void setPassengers(Passengers passengers) {
        // The passengers are set before the bottom margins are adjusted.
        passengersSummary.setPassengers(passengers);
        passengersSummary.adjustBottomMargins();
    }

    public void setEstimatedPrice(boolean isEstimated) {
        // Chooses between two labels: estimated price or total cost.
        estimatedPriceText.setText(isEstimated ? R.string.journey_estimatedprice : R.string.journey_total_cost);
    }

    public void setMobileOptimised(boolean isOptimised) {
        // GONE, so a non-optimised result leaves no gap.
        mobileOptimisedText.setVisibility(isOptimised ? VISIBLE : GONE);
    }
}

/*
 * Shows an indicative-price label and a currency line, built from a format resource and the
 * currency held in AppSettings.
 */
package net.brasaro.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.brasaro.android.R;
import net.brasaro.android.api.AppSettings;

public class IndicativePriceLayout extends LinearLayout {

    private TextView labelView;
    private TextView priceView;

    public IndicativePriceLayout(Context context) {
        this(context, null);
    }

    public IndicativePriceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflated with a null parent and then added with MATCH_PARENT params, since the layout
        // root's own size attributes are ignored.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.indicative_label, null, false);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        labelView = (TextView) findViewById(R.id.indicative_price_layout_label);
        priceView = (TextView) findViewById(R.id.indicative_price_layout_price_per_passenger);
        updateText();
    }

    /**
     * Reads both strings and AppSettings.getCurrency() afresh on every call, so calling it again
     * reflects their current values; DestinationBrowseSummary.refreshLabels does this.
     */
    public final void updateText() {
        labelView.setText(getResources().getString(R.string.searchresults_indicative_label));

        String indicativeText = String.format(getResources().getString(R.string.searchresults_currency_label), AppSettings.getCurrency());
        priceView.setText(indicativeText);
    }
}

/*
 * Shows the from and to parts of a search as labelled lines, coloured with two colors, fixed and
 * variable. updateSearch stores the search and reloads the label strings. It then passes the
 * colors, prompts and a place formatter to RouteLabelBuilder, and applies the text and colors from
 * the returned SearchLabels to the four text views. Colors and prompt strings live in static
 * fields shared by every instance.
 */
package net.brasaro.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.brasaro.android.R;
import net.brasaro.android.api.delegates.Func1;
import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.model.Search;

import unnamed.DisplayUtils;
import unnamed.PlaceUrls;

public class DestinationBrowseSummary extends LinearLayout {

    /**
     * -1 marks the colors as not loaded yet. The first instance reads both from resources and
     * later instances reuse them.
     */
    private static int variableColor = -1;
    private static int fixedColor = -1;
    private static String selectCountryLabel;
    private static String selectAirportLabel;
    private Search search;
    private TextView fromLabelView;
    private TextView fromTextView;
    private TextView toLabelView;
    private TextView toTextView;
    private IndicativePriceLayout indicativePriceLayout;

    public DestinationBrowseSummary(Context context) {
        this(context, null);
    }

    public DestinationBrowseSummary(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (fixedColor == -1 || variableColor == -1) {
            fixedColor = getResources().getColor(R.color.browse_summary_place_fixed);
            variableColor = getResources().getColor(R.color.browse_summary_place_variable);
        }

        loadLabelStrings();
        // Tablets lay the summary out horizontally and other devices vertically.
        setOrientation(DisplayUtils.isTablet(getContext()) ? HORIZONTAL : VERTICAL);
        // Inflated with a null parent, so the explicit MATCH_PARENT params set its size.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.destination_browse_summary, null, false);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        fromLabelView = (TextView) findViewById(R.id.from_label);
        fromTextView = (TextView) findViewById(R.id.from_text);
        toLabelView = (TextView) findViewById(R.id.to_label);
        toTextView = (TextView) findViewById(R.id.to_text);
        indicativePriceLayout = (IndicativePriceLayout) findViewById(R.id.destination_browse_indicative_price_layout);
        refreshLabels();
    }

    public final void updateSearch(Search search) {
        this.search = search;
        refreshLabels();

        // The formatter names a city as its name plus the any-city label, and any other place as
        // its name plus its code.
        RouteLabelBuilder builder = new RouteLabelBuilder(fixedColor, variableColor, selectCountryLabel, selectAirportLabel, new Func1() {
            @Override
            public Object call(Object o) {
                Place place = (Place) o;
                if (place.isCity()) {
                    return String.format("%s (%s)", PlaceUrls.formatPlace(place), getResources().getString(R.string.city_any_label));
                } else {
                    return String.format("%s (%s)", PlaceUrls.formatPlace(place), place.getCode());
                }
            }
        });
        SearchLabels labels = builder.buildLabels(this.search);

        // Apply the labels
        fromTextView.setText(labels.fromText);
        toTextView.setText(labels.toText);
        fromLabelView.setTextColor(labels.fromColor);
        fromTextView.setTextColor(labels.fromColor);
        toLabelView.setTextColor(labels.toColor);
        toTextView.setTextColor(labels.toColor);
    }

    private void refreshLabels() {
        // Strings are re-read from resources on every call instead of being cached once.
        loadLabelStrings();

        toLabelView.setText(getResources().getString(R.string.routebrowse_to));
        fromLabelView.setText(getResources().getString(R.string.routebrowse_from));

        // findViewById can return null, so the price line is refreshed only when the layout
        // contains it.
        if (indicativePriceLayout != null) {
            indicativePriceLayout.updateText();
        }
    }

    private void loadLabelStrings() {
        selectCountryLabel = getResources().getString(R.string.routebrowse_select_country);
        selectAirportLabel = getResources().getString(R.string.routebrowse_select_airport);
    }
}

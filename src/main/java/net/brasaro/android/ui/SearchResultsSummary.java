/*
 * Header strip that summarises a Search: origin, destination and, for any cabin class other than
 * Economy, a bold cabin class label. setSearch chooses between HTML text and truncatable text
 * depending on whether WideScreenRule selects the single layout.
 */
package net.brasaro.android.ui;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.android.ui.TruncatableTextView;

import net.brasaro.android.R;
import net.brasaro.android.api.model.Search;

import unnamed.DeviceCapabilities;
import unnamed.PlaceUrls;

public class SearchResultsSummary extends LinearLayout {

    private TextView originText;
    private TextView destinationText;
    private TextView cabinClassText;

    public SearchResultsSummary(Context context) {
        this(context,null);
    }

    public SearchResultsSummary(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.search_results_summary, this, true);

        setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);

        originText = (TextView)findViewById(R.id.search_results_summary_origin);
        destinationText = (TextView)findViewById(R.id.search_results_summary_destination);
        cabinClassText = (TextView)findViewById(R.id.search_results_cabin_class_name);
    }

    public void setSearch(Search search) {
        // A fresh WideScreenRule is evaluated on every call, so the choice follows the current
        // configuration.
        boolean wideScreen = new WideScreenRule(getContext(), DeviceCapabilities.getInstance()).shouldShowSingle();

        // On wide screens the places are formatted with the flag false and parsed as HTML into
        // plain TextViews. Otherwise both views are cast to TruncatableTextView, so the layout
        // used there must declare them with that type, and the places are formatted with the flag
        // true.
        if (wideScreen) {
            originText.setText(Html.fromHtml(PlaceUrls.formatPlaceRange(search.getFrom(), null, null, false)));
            destinationText.setText(Html.fromHtml(PlaceUrls.formatPlaceRange(search.getTo(), null, null, false)));
        } else {
            ((TruncatableTextView)originText).setTruncatableText(PlaceUrls.formatPlaceRange(search.getFrom(), null, null, true));
            ((TruncatableTextView)destinationText).setTruncatableText(PlaceUrls.formatPlaceRange(search.getTo(), null, null, true));
        }

        int visibility;

        // Economy hides the label without clearing its text; other classes get the localized name
        // wrapped in <b> so it renders bold.
        if (search.getCabinClass() == Search.CabinClass.Economy) {
            visibility = View.GONE;
        } else {
            cabinClassText.setText(Html.fromHtml("<b>" + getResources().getString(search.getCabinClass().getStringId()) + "</b>"));
            visibility = View.VISIBLE;
        }

        cabinClassText.setVisibility(visibility);
    }
}

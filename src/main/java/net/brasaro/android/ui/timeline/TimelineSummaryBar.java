/*
 * Shows a summary of the current search: outbound and inbound date texts with their colors and an
 * arrow, a currency label, and either a formatted price or an unknown-price icon.
 * setSearchCriteria builds the date texts through DateRangeBuilder. setPrice and setPriceUnknown
 * both go through updatePriceDisplay, which decides which price view is shown and clickable.
 * Clicks on the price or the icon are forwarded to a listener set from outside. The two date
 * colors are static and are loaded from resources once for all instances.
 */
package net.brasaro.android.ui.timeline;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.android.dateFormatter.DateFormatType;
import com.solvito.android.ui.AutoResizeTextView;

import net.brasaro.android.R;
import net.brasaro.android.api.AppSettings;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;
import net.brasaro.android.api.delegates.Func1;
import net.brasaro.android.ui.DateSelection;
import net.brasaro.android.ui.DateRangeBuilder;

import unnamed.DateFormatUtils;
import unnamed.DefaultUtilAdapter;
import unnamed.DeviceCapabilities;

public class TimelineSummaryBar extends LinearLayout implements View.OnClickListener
{
	private TextView outboundDateView;
	private TextView inboundDateView;
	private AutoResizeTextView priceView;
	private ImageView priceUnknownIcon;
	private Search search;
	private double price = 0.0;
	private boolean priceUnknown = false;
	private OnClickListener priceClickListener = null;
	
	/**
	 * -1 means the color is not loaded yet. The constructor fills both colors on first use.
	 */
	private static int fixedDateColor = -1;
	private static int variableDateColor = -1;
	
	public TimelineSummaryBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// If either color is unset, both are reloaded.
		if (fixedDateColor == -1 || variableDateColor == -1)
		{
			Resources res = getResources();
			fixedDateColor = res.getColor(R.color.timeline_summary_date_fixed);
			variableDateColor = res.getColor(R.color.timeline_summary_date_variable);
		}
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
		this.addView(inflater.inflate(R.layout.timeline_summary, null));		
		
		//initialize the views and necessary updates
		outboundDateView = (TextView)findViewById(R.id.timeline_summary_route_date_outbound);				
		// The arrow sits on the right of the outbound date, with a separate image on tablets.
		// setSearchCriteria changes its alpha later.
		outboundDateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 
		    DeviceCapabilities.getProfile().isTablet() ? R.drawable.icon_journey_arrow_tablet
					: R.drawable.icon_journey_arrow, 0);
		
		inboundDateView = (TextView)findViewById(R.id.timeline_summary_route_date_inbound);
		
		// set up the currency and "indicative" labels
		updateCurrencyLabel();
		
		priceView = (AutoResizeTextView)findViewById(R.id.timeline_summary_price);
		
		priceUnknownIcon = (ImageView)findViewById(R.id.timeline_summary_price_unknown);
		
		ImageView personImage = (ImageView)findViewById(R.id.timeline_summary_image_person);

    personImage.setImageResource(DeviceCapabilities.getProfile().isTablet() ? R.drawable.passengers_adult_icon_normal 
        : R.drawable.chart_indicative_person);
	
		// Both price views route their clicks through onClick, which forwards them to
		// priceClickListener.
		priceView.setOnClickListener(this);
		priceUnknownIcon.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks from other views are ignored, and so are all clicks when no listener is set.
		if ((v == priceView || v == priceUnknownIcon) && priceClickListener != null) {
			priceClickListener.onClick(v);
		}
	}

	public void setPriceUnknown(boolean priceUnknown) {
		this.priceUnknown = priceUnknown;
		
		// Marking the price unknown also resets it to 0. Clearing the flag later therefore still
		// leaves the icon shown, now disabled, until a new price arrives.
		if (priceUnknown) {
			price = 0;
		}
		updatePriceDisplay();
	}

	public void setSearchCriteria(Search newSearch)
	{
		search = newSearch;
		updatePriceDisplay();

		String dateFormatDepart = getResources().getString(R.string.timelinebrowse_summary_departure_date);
    String dateFormatReturn = getResources().getString(R.string.timelinebrowse_summary_return_date);

		// Fixed and variable dates get different colors. The callback below formats a fixed date
		// as day, month and year.
		DateSelection selection = new DateRangeBuilder(
			TimelineSummaryBar.fixedDateColor, 
			TimelineSummaryBar.variableDateColor, 
			dateFormatDepart, 
			dateFormatReturn, 
			new Func1<FlexibleDateSkyscanner, String>() {
				public String call(final FlexibleDateSkyscanner fixedDate) {
					return DateFormatUtils.format(DateFormatType.DateFormatTypeddMMMyyyy, fixedDate.getDate());
				}
			}
		).buildSelection(search);

		// work out the arrow icons to be shown.
		Drawable[] drawables = this.outboundDateView.getCompoundDrawables();
		for (Drawable drawable : drawables)
		{
			if (drawable != null)
			{
				// Alpha 0 hides the arrow but keeps its space in the text view, so the text does
				// not shift.
				drawable.setAlpha(selection.arrowVisible ? 255 : 0);
			}
		}

		// apply text and text colors by date range type.

		this.outboundDateView.setText(selection.outboundText);
		this.outboundDateView.setTextColor(selection.outboundTextColor);

		this.inboundDateView.setText(selection.inboundText);
		this.inboundDateView.setTextColor(selection.inboundTextColor);
		// An empty inbound text removes that view from the layout.
		this.inboundDateView.setVisibility(
			DefaultUtilAdapter.isEmpty(selection.inboundText) 
			? TextView.GONE : TextView.VISIBLE);
	}

	public void setPrice(double newPrice)
	{
		// Any value is stored. updatePriceDisplay treats 0 as unknown and a negative value as
		// blank.
		price = newPrice;
		updatePriceDisplay();
	}
	
	public void setPriceClickListener(OnClickListener listener) {
		priceClickListener = listener;
	}

	/**
	 * Sets the text for the currency label
	 */
	public final void updateCurrencyLabel() {
		TextView textView = (TextView)findViewById(R.id.timeline_summary_price_per_text);
		TextView textViewI = (TextView)findViewById(R.id.text_view_indicative);
		if (textView != null) {
			// Runs only if the layout has the per-price label. It reads the currency from
			// AppSettings on each call, so calling it again refreshes the code.
			String format = getResources().getString(R.string.searchresults_currency_label);
			String currencyCode = AppSettings.getCurrency();
			textView.setText(String.format(format, currencyCode));
			textViewI.setText(getContext().getString(R.string.searchresults_indicative_label));
		}
	}	
	
	private void updatePriceDisplay()
	{
		// The price is formatted before the checks, even when the result is not shown.
		String priceText = AppSettings.formatPrice((float)price, true, true, getContext());
		
		// For an unknown or zero price, the text is hidden and the icon shown. The icon is
		// clickable only when the price is flagged unknown, so setPrice(0) shows a disabled icon.
		if (priceUnknown || price == 0.0) {
			priceView.setEnabled(false);
			priceView.setVisibility(View.GONE);
			priceUnknownIcon.setEnabled(priceUnknown);
			priceUnknownIcon.setVisibility(View.VISIBLE);
			return;
		}
		
		// A positive price shows the text and enables clicks. A negative price leaves an empty,
		// disabled text view visible.
		if ( price > 0 ) {
			priceView.setText(priceText);
			priceView.setVisibility(View.VISIBLE);
			priceUnknownIcon.setEnabled(false);
			priceUnknownIcon.setVisibility(View.GONE);		
			priceView.setEnabled(true);
		} else {
			priceView.setText("");				
			priceView.setEnabled(false);
			priceView.setVisibility(View.VISIBLE);
			priceUnknownIcon.setEnabled(false);
			priceUnknownIcon.setVisibility(View.GONE);			
		}
	}
}

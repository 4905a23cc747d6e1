/*
 * Shows one booking within a multi-booking journey: a header, a segment view, a
 * MultipleBookingsOption control and an optional price. setInfo assigns segmentView, and priceText
 * when a price is given; setFixedLengthForTime uses both, so it needs setInfo to have run with a
 * non-empty price.
 */
package net.brasaro.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.brasaro.android.R;
import net.brasaro.android.api.model.journeydetails.ItineraryBookingItem;
import net.brasaro.android.api.model.journeydetails.ItinerarySeg;
import net.brasaro.android.ui.SegmentHeaderInfo.HeaderType;

public class MultibookingView extends RelativeLayout {

	private SegmentSummary segmentInfo;
	private JourneyDetailsSegmentView segmentView;
    private TextView priceText;

    public MultibookingView(Context context) {
		super(context);
		addView(LayoutInflater.from(getContext())
				.inflate(R.layout.multi_booking_view_selector, null, false),
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Builds the SegmentSummary, gives the header whatever header type is passed in, and forwards
	 * the booking item, listener, completed state and id to the booking control.
	 */
	public void setInfo(ItinerarySeg itinerarySeg,
			ItineraryBookingItem bookingItem, HeaderType inbound, String timeFormat,
               MultipleBookingsOption.OnBookingActionListener listener, boolean completed,
			int id,
            String price) {

        this.segmentInfo = new SegmentSummaryBuilder(getContext(),itinerarySeg, timeFormat).build();
		JourneyDetailsSegmentHeader header = (JourneyDetailsSegmentHeader) findViewById(R.id.multibooking_segment_header);
		header.setHeader(new SegmentHeaderInfo(inbound, itinerarySeg));

		segmentView = (JourneyDetailsSegmentView) findViewById(R.id.multibooking_segment_view);
		segmentView.setSegmentInfo(this.segmentInfo);

        MultipleBookingsOption bookingOption =  (MultipleBookingsOption)findViewById(R.id.booking_container);

        bookingOption.setParams(bookingItem, listener, completed, id);

        // An empty price string leaves the price view hidden and priceText unassigned.
        if (!price.equals("")) {
            priceText = (TextView)findViewById(R.id.journey_details_segment_price);
            priceText.setVisibility(View.VISIBLE);

            priceText.setText(price);
        }

	}

	/**
	 * Aligns the segment's time columns to the reference, then sets the price's left padding to
	 * the reference text's pixel width plus the view's current total left padding.
	 */
	public void setFixedLengthForTime(String timeLengthReference) {
		segmentView.setFixedLengthForTimeForViewAlignment(timeLengthReference);

        int lengthOfText = (int) priceText.getPaint().measureText(timeLengthReference);

        priceText.setPadding(lengthOfText + priceText.getTotalPaddingLeft(), 0, 0, 0);

	}

	/**
	 * Returns the summary's departure time when it is non-empty, otherwise the empty string.
	 */
	public final String getDepartureTime() {
		return this.segmentInfo.getDepartureTime().length() > "".length() ?
				this.segmentInfo.getDepartureTime() : "";
	}
}

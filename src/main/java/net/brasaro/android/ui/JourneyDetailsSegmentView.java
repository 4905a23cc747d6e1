/*
 * Shows one flight segment from a SegmentSummary: departure and arrival times, origin and
 * destination, duration, the day difference between departure and arrival, flight info and the
 * carrier logo. setFixedLengthForTimeForViewAlignment gives both time columns a fixed width so
 * that stacked segment views line up.
 */
package net.brasaro.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.android.ui.CachedImageView;
import com.solvito.android.ui.TruncatableTextView;

import net.brasaro.android.R;

public class JourneyDetailsSegmentView extends LinearLayout {

    /**
     * Assigned in setSegmentInfo rather than init, so setFixedLengthForTimeForViewAlignment needs
     * setSegmentInfo to have run first.
     */
    private TextView departureTimeText, arrivalTimeText;

    public JourneyDetailsSegmentView(Context context) {
        super(context);
        init();
    }

    public JourneyDetailsSegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Views are looked up on every call; the origin and destination go through
     * TruncatableTextView's own text setter, and the logo URL is handed to CachedImageView.
     */
    public void setSegmentInfo(SegmentSummary segmentSummary) {
        departureTimeText = (TextView) findViewById(R.id.journey_details_segment_departure_time);
        departureTimeText.setText(segmentSummary.departureTime);

        arrivalTimeText = (TextView) findViewById(R.id.journey_details_segment_arrival_time);
        arrivalTimeText.setText(segmentSummary.arrivalTime);

        ((TruncatableTextView) findViewById(R.id.journey_details_segment_origin))
                .setTruncatableText(segmentSummary.origin);
        ((TruncatableTextView) findViewById(R.id.journey_details_segment_destination))
                .setTruncatableText(segmentSummary.destination);
        ((TextView) findViewById(R.id.journey_details_segment_duration))
                .setText(segmentSummary.duration);
        ((TextView) findViewById(R.id.journey_details_segment_days_between_departure_and_arrival))
                .setText(segmentSummary.daysBetween);
        ((TextView) findViewById(R.id.journey_details_segment_flight_info))
                .setText(segmentSummary.flightInfo);
        ((CachedImageView) findViewById(R.id.carrier_logo))
                .setRemoteUrl(segmentSummary.carrierLogoUrl);
    }

    private void init() {
        // The view fills its parent's width and wraps its content's height; the inflated content
        // is added after that.
        setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        ));
        addView(LayoutInflater.from (getContext()).inflate(
                R.layout.journey_details_segment_view, null, false));


    }

    /**
     * Both time views get the pixel width of the reference string as measured with the departure
     * view's paint, so all segment views given the same reference share one column width.
     */
    public void setFixedLengthForTimeForViewAlignment(String timeLengthReference) {
        int lengthOfText = (int) departureTimeText.getPaint().measureText(timeLengthReference);
        departureTimeText.setWidth(lengthOfText);
        arrivalTimeText.setWidth(lengthOfText);
    }
}

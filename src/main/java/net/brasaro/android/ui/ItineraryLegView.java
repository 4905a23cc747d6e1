/*
 * Builds a compact summary of one ItineraryLeg. setItineraryLeg writes the departure and arrival
 * times with place codes, the duration, a stop-count label coloured by the number of stops, and
 * the carrier name into child views inflated from a layout. onMeasure decides from the available
 * width whether the times take one line or two, and moves the stop-count label and separator to
 * match. The compact flag that onMeasure records also picks the separator setItineraryLeg puts
 * between departure and arrival. Text set before the first measure therefore uses the two-line
 * form, and it keeps whichever form was in force when it was set.
 */
package net.brasaro.android.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvito.android.ui.AutoResizeTextView;
import com.solvito.util.Logger;

import java.util.Date;

import net.brasaro.android.R;
import net.brasaro.android.SearchTextFormatter;
import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.model.routedate.ItineraryLeg;

import unnamed.DateFormatter;
import unnamed.DisplayUtils;

/**
 * Produces a textual description of an itinerary leg, optimised to display on a variety of
 * phone screens.
 */
public class ItineraryLegView extends RelativeLayout {
    private static final String TAG = Logger.buildTag("flightsearch", ItineraryLegView.class);

    private final Resources resources;
    private TextView airlineText;
    private AutoResizeTextView times;
    private TextView durationText;
    private TextView stopsCountText;
    private View durationSeparator;
    /**
     * True when the last measure found the width above maxSingleLineWidth; it starts false, so the
     * two-line arrangement is the assumed starting state.
     */
    private boolean compact = false;
    /**
     * Widths strictly above this pixel value get the single-line layout; for example, at a density
     * of 2.0 the limit is 320px.
     */
    private int maxSingleLineWidth;

    private int verticalPadding;
    private int leftPadding;
    private int rightPadding;

    ///////////////////////////////////////////////////////////////////////////
    // Constructor
    ///////////////////////////////////////////////////////////////////////////

    public ItineraryLegView(Context context, AttributeSet attrs) {
        super(context, attrs);

        resources = context.getResources();
        // Attaching to this view makes the inflated children direct children of this
        // RelativeLayout, which the BELOW and RIGHT_OF rules set in onMeasure need, because those
        // rules name sibling ids.
        LayoutInflater.from(context).inflate(R.layout.itinerary_leg_view, this, true);
        times = (AutoResizeTextView) findViewById(R.id.itinerary_view_times);
        durationText = (TextView) findViewById(R.id.itinerary_view_journey_duration);
        stopsCountText = (TextView) findViewById(R.id.itinerary_view_stops_count);
        durationSeparator = findViewById(R.id.itinerary_view_journey_duration_separator);
        airlineText = (TextView) findViewById(R.id.itinerary_view_airline);

        // The dp sizes are converted to pixels once here, so a density change after construction
        // is not reflected.
        maxSingleLineWidth = DisplayUtils.dpToPx(160, context);
        verticalPadding = DisplayUtils.dpToPx(5, context);
        leftPadding = DisplayUtils.dpToPx(4, context);
        rightPadding = DisplayUtils.dpToPx(2, context);
        setPadding(leftPadding, verticalPadding, rightPadding, verticalPadding);

    }

    public ItineraryLegView(Context context) {
        this(context, null);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Interface
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // A spec whose size is zero in both directions reports 0x0 and skips both the line
        // switching and the measuring of the children.
        if (width == 0 && height == 0) {
            // we don't care about size yet, just bail
            setMeasuredDimension(0, 0);
            return;
        }

        long start = SystemClock.currentThreadTimeMillis();

        // Example: with a 320px limit, a width of 400px gives one line and a width of 300px gives
        // two.
        boolean shouldBeSingleLine = width > maxSingleLineWidth;

        times.setSingleLine(shouldBeSingleLine);
        times.setMaxLines(shouldBeSingleLine ? 1 : 2);

        // Layout params are rebuilt only when the mode flips, because setLayoutParams requests a
        // new layout; while the mode is unchanged, the existing rules stay in place.
        boolean changedCompactness = compact != shouldBeSingleLine;
        compact = shouldBeSingleLine;

        if (changedCompactness) {

            // Fresh params drop the previous rules. Single-line mode places the stop count below
            // the times and to the right of the separator, while two-line mode only places it
            // below the duration text.
            RelativeLayout.LayoutParams lp =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(BELOW, shouldBeSingleLine ? R.id.itinerary_view_times : R.id.itinerary_view_journey_duration);
            if (shouldBeSingleLine) {
                lp.addRule(RIGHT_OF, R.id.itinerary_view_journey_duration_separator);
            }
            stopsCountText.setLayoutParams(lp);
            // INVISIBLE rather than GONE keeps the separator's space reserved in the two-line
            // layout.
            durationSeparator.setVisibility(shouldBeSingleLine ? VISIBLE : INVISIBLE);

        }

        // The superclass measures the children only after the line limits and rules above are
        // applied, so they take effect in this same pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        long end = SystemClock.currentThreadTimeMillis();

        String.format("onMeasure - start=%d, stop=%d, delta=%d  -- ItineraryLegView", start, end, end - start);
    }

    public void setItineraryLeg(ItineraryLeg itinLeg) {

        AutoResizeTextView h = times;

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

        // The departure part is always written; a null origin only drops the place code.
        appendLegPart(itinLeg.getDepartureDate(), itinLeg.getOrigin(), stringBuilder);

        // Without a destination only the departure part is shown, and the arrival date is not
        // written into the times text.
        if (itinLeg.getDestination() != null) {
            // The separator depends on compact at the time of this call, not at the next measure.
            stringBuilder.append(compact ? " - " : "\n");

            appendLegPart(itinLeg.getArrivalDate(), itinLeg.getDestination(), stringBuilder);
        }

        // Copying through a SpannableString keeps the bold spans that appendLegPart set.
        h.setText(new SpannableString(stringBuilder.subSequence(0, stringBuilder.length())));

        String formattedDuration = SearchTextFormatter.formatDuration(itinLeg.getDepartureDate(),
                itinLeg.getArrivalDate(), itinLeg.getDuration());

        durationText.setText(formattedDuration);

        // GONE rather than INVISIBLE, so an empty duration string takes no space in the layout.
        if (durationText.getText() != null && durationText.getText().length() > 0) {
            durationText.setVisibility(VISIBLE);
        } else {
            durationText.setVisibility(GONE);
        }

        // Three-way split on the stop count: more than 1 gives the many-stops text, exactly 1 the
        // one-stop text, and anything else, including 0, the direct text; for example, 2 stops
        // shows the many-stops string.
        this.stopsCountText.setText(itinLeg.getStopCount() > 1 ?
                resources.getString(R.string.searchresults_duration_many_stops) :
                itinLeg.getStopCount() == 1 ?
                        resources.getString(R.string.searchresults_duration_1stop) :
                        resources.getString(R.string.searchresults_duration_direct));

        // The same three-way split on the stop count picks the colour state list, so the text and
        // colour always agree.
        stopsCountText.setTextColor(
                getResources().getColorStateList(
                        itinLeg.getStopCount() > 1 ?
                                R.color.itinerary_lots_stop_count :
                                itinLeg.getStopCount() == 1 ?
                                        R.color.itinerary_1_stop_count :
                                        R.color.itinerary_0_stop_count));

        // An empty carrier list gives blank text and a multi-carrier leg gives the
        // multiple-carriers text. Otherwise the first carrier's name is used unless it is null or
        // equals the placeholder string (ignoring case), in which case the unknown-airline text is
        // shown.
        airlineText.setText(
                itinLeg.getCarriers().size() == 0 ? "" :
                        itinLeg.isMultiCarrier() ?
                                resources.getString(R.string.searchresults_carrier_multiple) :
                                itinLeg.getCarriers().get(0).getName() != null &&
                                        !itinLeg.getCarriers().get(0).getName().equalsIgnoreCase("UnknownAirlinePlaceholderString") ?
                                        itinLeg.getCarriers().get(0).getName() :
                                        resources.getString(R.string.journey_unknownairlines));


    }

    /**
     * Records the builder length before and after appending the date so that the bold span covers
     * exactly the date characters, then appends a space and the place's node code when a place is
     * given.
     */
    private void appendLegPart(Date date, Place place, SpannableStringBuilder stringBuilder) {
        int boldStart = stringBuilder.length();
        // The formatter's <r> and </r> markers are stripped so that they do not appear as literal
        // text.
        stringBuilder.append(DateFormatter.formatDate(date, getContext()).replace("<r>", "").replace("</r>", ""));
        int boldEnd = stringBuilder.length();
        stringBuilder.setSpan(new StyleSpan(Typeface.BOLD), boldStart,
                boldEnd, 0);
        if (place != null) {
            stringBuilder.append(" ").append(place.getNodeCode());
        }
    }

}

/*
 * Stacks a journey's details vertically: for the outbound and then the inbound segment list, it
 * adds a header before the first segment, a connection view before each later segment, and a view
 * for every segment. While adding, it keeps the longest departure-time string seen. Once both
 * lists are in, it uses that string to give every segment view the same time-column width and to
 * indent every connection text to match. setJourneyResult removes the previous views and clears
 * the view lists first, so each call rebuilds the content.
 */
package net.brasaro.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.brasaro.android.R;
import net.brasaro.android.api.model.journeydetails.ItinerarySeg;
import net.brasaro.android.api.searchresults.JourneySearchResult;

public class JourneyDetailsLayout extends LinearLayout {

    /**
     * Longest departure-time text seen so far, compared by character count; it starts empty and is
     * only ever replaced by a longer string.
     */
    private String timeWidthReference = "";
    /**
     * Shared by both addSegments calls and returned by each, so after the inbound call it holds
     * the outbound and inbound segment views in order.
     */
    private List<JourneyDetailsSegmentView> segmentViews = new ArrayList<JourneyDetailsSegmentView>();
    private List<JourneyDetailsSegmentConnection> connectionViews = new ArrayList<JourneyDetailsSegmentConnection>();

    public JourneyDetailsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical orientation makes views appear in the order they are added: header, segment,
        // connection, segment and so on.
        setOrientation(VERTICAL);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );

        setLayoutParams(params);

        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tablet_border_background));

    }

    public void setJourneyResult(JourneySearchResult searchResult, String timeFormat) {
        removeAllViews();
        segmentViews.clear();
        connectionViews.clear();

        // A null result leaves the layout empty after the clearing above.
        if (searchResult != null) {
            List<JourneyDetailsSegmentView> allSegmentViews = new ArrayList<JourneyDetailsSegmentView>();
            // The outbound return value can be dropped because it is the same shared list the
            // inbound call returns, so allSegmentViews ends up with both directions' views.
            addSegments(searchResult.getOutboundSegments(), true, timeFormat);
            allSegmentViews.addAll(addSegments(searchResult.getInboundSegments(), false, timeFormat));
            // The alignment runs only after both lists are added, so the reference is the longest
            // time across outbound and inbound; for example, with "9:05" and "10:45", every time
            // column is sized to "10:45".
            for (JourneyDetailsSegmentView segView : allSegmentViews) {
                segView.setFixedLengthForTimeForViewAlignment(timeWidthReference);
            }
            for (JourneyDetailsSegmentConnection connView : connectionViews) {
                connView.setPadding(timeWidthReference);
            }
        }

    }

    /**
     * An empty segment list adds no views and returns the shared list unchanged.
     */
    private List<JourneyDetailsSegmentView> addSegments(List<ItinerarySeg> segments, boolean isOutbound, String timeFormat) {
        for (ItinerarySeg itinerarySeg : segments) {
            // Have all the segment info we need in this first field: SegmentSummary
            SegmentSummary segmentSummary = new SegmentSummaryBuilder(getContext(), itinerarySeg, timeFormat).build();

            // Add the header before the first segment, a connection description before each later one
            if (segments.indexOf(itinerarySeg) == 0) {

                JourneyDetailsSegmentHeader segmentHeader = new JourneyDetailsSegmentHeader(getContext());
                segmentHeader.setHeader(new SegmentHeaderInfo(isOutbound ? SegmentHeaderInfo.HeaderType.Outbound : SegmentHeaderInfo.HeaderType.Inbound, itinerarySeg));
                addView(segmentHeader, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            } else {
                JourneyDetailsSegmentConnection view = new JourneyDetailsSegmentConnection(getContext());
                // Each connection describes the gap between the previous segment in the same list
                // and the current one.
                view.bindInfo(new ConnectionTimeDescriber(getContext(), segments.get(segments.indexOf(itinerarySeg) - 1), itinerarySeg));
                addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                connectionViews.add(view);
            }
            // Keep the longest departure time string for aligning the time columns
            if(segmentSummary.getDepartureTime().length()>timeWidthReference.length())
                timeWidthReference = segmentSummary.getDepartureTime();

            // Add the view that describes the segment
            JourneyDetailsSegmentView segmentView = new JourneyDetailsSegmentView(getContext());
            // Kept for the alignment pass in setJourneyResult.
            segmentViews.add(segmentView);
            segmentView.setSegmentInfo(segmentSummary);
            addView(segmentView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        }
        return segmentViews;


    }



}

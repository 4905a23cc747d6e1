/*
 * A section header for the outbound or return part of a journey, inflated once in init. setHeader
 * fills in the title, a direction icon and the date from a SegmentHeaderInfo, or leaves the header
 * untouched for the None type.
 */
package net.brasaro.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.brasaro.android.R;
import net.brasaro.android.ui.SegmentHeaderInfo.HeaderType;

import unnamed.DisplayUtils;

public class JourneyDetailsSegmentHeader extends LinearLayout {


    public JourneyDetailsSegmentHeader(Context context) {
        super(context);
        init();
    }

    public JourneyDetailsSegmentHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Shared by both constructors, so the content exists whichever constructor the view is built
     * with.
     */
    private void init() {
        addView(LayoutInflater.from(getContext()).inflate(
                        R.layout.journey_details_segment_header, null, false),
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        );
    }

    public void setHeader(SegmentHeaderInfo info) {
        HeaderType headerType = info.headerType;
        // The None type skips everything, so the header keeps whatever visibility and text the
        // layout gives it.
        if (!headerType.equals(HeaderType.None)) {
            findViewById(R.id.journey_details_segment_header).setVisibility(VISIBLE);

            TextView textView = (TextView) findViewById(R.id.journey_details_segment_header_title);
            // Outbound picks the outbound title and north-east plane icon; every other non-None
            // type gets the return title and north-west icon.
            int stringId = headerType.equals(HeaderType.Outbound)
                    ? R.string.journey_outbound : R.string.journey_return;
            int drawableID = headerType.equals(HeaderType.Outbound) ?
                    R.drawable.searchresults_tableheader_plane_ne_normal : R.drawable.searchresults_tableheader_plane_nw_normal;

            textView.setText(getContext().getString(stringId));
            // The icon goes on the left of the title, with 5dp between icon and text.
            textView.setCompoundDrawablesWithIntrinsicBounds(drawableID, 0, 0, 0);

            textView.setCompoundDrawablePadding(
                    DisplayUtils.dpToPx(5, getContext()));

            ((TextView) findViewById(R.id.journey_details_segment_header_date))
                    .setText(info.getHeaderDate());
        }
    }

}

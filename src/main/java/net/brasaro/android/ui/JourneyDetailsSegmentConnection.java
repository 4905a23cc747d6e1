/*
 * A row between two consecutive segments that shows the text from a ConnectionTimeDescriber.
 * setPadding indents that text by the pixel width of a reference time string, so it lines up with
 * the segment views' time column.
 */
package net.brasaro.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.brasaro.android.R;

import unnamed.DisplayUtils;

public class JourneyDetailsSegmentConnection extends LinearLayout {

    private TextView textView;

    public JourneyDetailsSegmentConnection(Context context) {
        super(context);

        // Inflated without a parent and then added with explicit params, so these params rather
        // than the layout root's own size the row.
        addView(LayoutInflater.from(getContext()).inflate(
                        R.layout.journey_details_segment_connection, null, false),
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        );
        textView = (TextView) findViewById(R.id.journey_details_segment_connection_text);
    }

    public final void bindInfo(ConnectionTimeDescriber info) {
        String displayDescription = info.describe();
        // An empty description leaves the container at its layout-defined visibility and the text
        // unchanged.
        if(!displayDescription.equals(""))
        {
        	findViewById(R.id.journey_details_segment_connection).setVisibility(VISIBLE);
        	textView.setText(displayDescription);
        }
    }
    /**
     * Left padding is the reference text's width in this text view's paint plus 30dp, and right
     * padding is 5dp. For example, a 60px reference at density 2.0 gives 120px left and 10px
     * right.
     */
    public void setPadding(String timeLengthReference) {
        int lengthOfText = (int) textView.getPaint().measureText(timeLengthReference);
        final int drawablePadding = DisplayUtils.dpToPx(30, getContext());
        final int extraPadding = DisplayUtils.dpToPx(5, getContext());
        textView.setPadding(lengthOfText + drawablePadding, 0, extraPadding, 0);
    }
}

/*
 * Positions two month labels over a timeline, where positions map to dates and dates map to item
 * views. When the start and end positions share a month, only the start label shows, minOffset in
 * from the parent's right edge. Otherwise the start label lines up with the last view still in the
 * start month. The end label's left edge is the later of the next view's left edge and maxWidth
 * minus its text width and minOffset. Both labels must already be measured, since layout reads
 * their measured sizes.
 */
package net.brasaro.android.ui.timeline;

import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvito.util.Logger;

import net.brasaro.android.api.delegates.Func1;

import java.util.Date;

// Calculates positions and lays out the two month labels on the timeline
public class TimelineLabelPresenter {

    private static final String log = Logger.buildTag("skyscanner", TimelineLabelPresenter.class);
    private final TextView startLabel;
    private final TextView endLabel;
    private final Func1<Date, String> monthFormatter;
    private final Func1<Integer, Date> dates;
    /**
     * Returns the view showing a date, or null; the layout code treats null as 0 for a right edge
     * and as maxWidth for a left edge.
     */
    private final Func1<Date, View> viewLookup;
    private final TitleVisibilityController widthListener;
    private final int minOffset;
    private final int maxWidth;

    public TimelineLabelPresenter(TextView startLabel, TextView endLabel,
                                  Func1<Integer, Date> dates,
                                  Func1<Date, String> monthFormatter,
                                  Func1<Date, View> viewLookup,
                                  TitleVisibilityController widthListener,
                                  int minOffset, int maxWidth) {
        this.startLabel = startLabel;
        this.endLabel = endLabel;
        this.dates = dates;
        this.monthFormatter = monthFormatter;
        this.viewLookup = viewLookup;
        this.widthListener = widthListener;
        this.minOffset = minOffset;
        this.maxWidth = maxWidth;
    }

    public final void layoutLabels(int start, int end) {
        Date startDate = dates.call(start);
        Date endDate = dates.call(end);

        String startText = monthFormatter.call(startDate);
        int offset = minOffset;
        // isSameMonth compares only Date.getMonth, so the same month in different years counts as
        // one month and hides the end label.
        if (isSameMonth(startDate, endDate)) {
            endLabel.setVisibility(View.INVISIBLE);
            layoutLowerLabel(startLabel, offset);
            startLabel.setText(startText);
        } else {
            // Find the last position that is still in the start month.
            int view = end - 1;
            Date candidate = dates.call(view);
            // Walks back from end - 1 until it reaches a position in the start month, reaches
            // start, or gets a null date. For example, start 0 and end 10 with positions 6 to 9 in
            // the next month stop at view 5.
            while (start < view && candidate != null && !isSameMonth(startDate, candidate)) {
                view--;
                candidate = dates.call(view);
            }

            View aligner = viewLookup.call(dates.call(view));
            int viewRight = 0;
            // Without a view for that date viewRight stays 0, which makes the offset below equal
            // to maxWidth.
            if (aligner != null) viewRight = aligner.getRight();

            // Align start label with the right edge of the last view of the start month.
            offset = Math.max(maxWidth - viewRight, minOffset);
            layoutLowerLabel(startLabel, offset);
            startLabel.setText(startText);

            // Align end view right edge now.
            endLabel.setVisibility(View.VISIBLE);
            String endText = monthFormatter.call(endDate);
            endLabel.setText(endText);

            int width = measureTextWidth(endLabel, endText);
            Date nextCandidate = dates.call(view + 1);

            // Get view for next candidate and find it's left edge position.
            View candidateView = viewLookup.call(nextCandidate);
            // A missing view for the following date makes maxWidth the candidate edge.
            int viewEdge = candidateView != null ? candidateView.getLeft() : maxWidth;

            // Find edge based on the width of the label.
            int scaledOffset = maxWidth - (width + minOffset);

            // Align label to be at minimum the max width minus the label width and minimum offset. Or
            // at the next boundaries edge position.
            int left = Math.max(viewEdge, scaledOffset);

            View l = endLabel;
            final int labelWidth = l.getMeasuredWidth();
            final int labelHeight = l.getMeasuredHeight();
            final int parentWidth = ((ViewGroup) l.getParent()).getMeasuredWidth();

            int top = 0;
            // Shifts from maxWidth-based coordinates into the parent's: with a 1000 px parent and
            // maxWidth 1080, a left of 944 becomes x 864.
            int x = left - (maxWidth - parentWidth);
            int r = labelWidth + x;
            int b = labelHeight;
            l.layout(x, top, r, b);
            String.format("upper l=%d, t=%d, r=%d, b=%d", x, top, r, b);
            String.format("screenWidth=%d, viewRight=%d, offset=%d, view=%d", maxWidth, viewRight, left, view);
        }

        // Runs in both branches, reporting the start label's text width to the controller.
        widthListener.updateTitleVisibility(startLabel, measureTextWidth(startLabel, startText));
    }

    private static int measureTextWidth(TextView lower, String text) {
        TextPaint paint = lower.getPaint();
        return (int) paint.measureText(text, 0, text.length());
    }

    private static boolean isSameMonth(Date first, Date second) {
        return first.getMonth() == second.getMonth();
    }

    private static void layoutLowerLabel(View lower, int offset) {
        final int width = lower.getMeasuredWidth();
        final int height = lower.getMeasuredHeight();

        // The offset counts from the parent's right edge: a 1000 px parent, 200 px label and
        // offset 16 give left 784 and right 984.
        int left = ((ViewGroup) lower.getParent()).getMeasuredWidth() - width - offset;
        int r = left + width;
        lower.layout(left, 0, r, height);
        String.format("lower l=%d, t=%d, r=%d, b=%d", left, 0, r, height);
    }
}

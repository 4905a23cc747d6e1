/*
 * Shrinks a host's text view text one pixel at a time from a base size until it fits the width
 * inside the paddings, then applies that size through the host in pixels. Trial sizes are set on a
 * separate TextPaint built from the view's paint, never on the view itself. At the minimum size it
 * ellipsizes the end and, with one allowed line, forces single-line mode. A listener is called
 * after each size actually applied, so several helpers can share one size.
 */
package com.solvito.android.ui;

import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import com.solvito.util.Logger;

import unnamed.DisplayUtils;

public class AutoResizeTextHelper {

    private final static String TAG = Logger.buildTag("TravelApp", AutoResizeTextHelper.class);

    /**
     * Floor for shrinking, in pixels like every size here; setMinTextSize ignores values of zero
     * or less.
     */
    private float minTextSize = 8.0f;
    /**
     * Holds -4 until resizeText gets past its empty-text and zero-width checks.
     */
    private float fittedTextSize = -4f;

    /**
     * Size the shrink loop starts from; zero means the view's current text size is taken on the
     * next resize.
     */
    private float baseTextSize;

    private boolean textResized;

    private int maxLines = 1;
    private TextPaint textPaint;

    private ResizeListener resizeListener;

    private TextView textView;
    private ResizableTextHost host;

    public interface ResizeListener {
        public void onTextResized();
    }

    public AutoResizeTextHelper(ResizableTextHost host) {
        this.host = host;
        this.textView = host.getTextView();
        this.textPaint = new TextPaint(textView.getPaint());
    }

    public final float getFittedTextSize() {
        return fittedTextSize;
    }

    protected final void setBaseTextSize(float baseTextSize) {
        this.baseTextSize = baseTextSize;
    }

    final void resetPaint() {
        textPaint = new TextPaint(textView.getPaint());
    }

    /**
     * Sets a listener to be called once resizing has completed
     */
    public final void setResizeListener(ResizeListener resizeListener) {
        this.resizeListener = resizeListener;
    }

    public final void setMinTextSize(float minTextSize) {
        if (minTextSize > 0) {
            this.minTextSize = minTextSize;
        }
    }

    /**
     * Allows for some text to be wrapped to 2 lines, then truncated with ellipses.
     */
    public final void allowTwoLines() {
        maxLines = 2;
    }

    public final boolean isResized() {
        return textResized;
    }

    final void applyTextSize(float size) {
        host.setResizedTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Does the actual resize operation.
     */
    public final void resizeText() {

        int targetWidth = textView.getMeasuredWidth() - (textView.getTotalPaddingLeft() + textView.getTotalPaddingRight());


        CharSequence targetText = textView.getText();

        // An unmeasured view (width zero or less) or empty text leaves all state unchanged.
        if (targetText == null || targetText.length() == 0 || targetWidth <= 0) {
            return;
        }

        if (baseTextSize == 0)
            baseTextSize = textView.getTextSize();

        float startingTextSize = textView.getTextSize();
        float newTextSize = baseTextSize;
        float measuredWidth;

        // shrink one unit at a time until the text fits or the minimum size is reached
        do {
            // Example with base 20 and minimum 8.5: sizes 20 down to 9 are measured; at 9 the text
            // is still too wide, so the size drops to 8 and the loop stops without measuring 8.
            // The clamp below then applies 8.5, while getFittedTextSize reports 8.
            textPaint.setTextSize(newTextSize);
            measuredWidth = DisplayUtils.measureTextWidth(targetText, textPaint);

            if (measuredWidth > targetWidth)
                newTextSize -= 1;

        } while (measuredWidth > targetWidth && newTextSize > minTextSize);

        float fittedTextSize = newTextSize;
        this.fittedTextSize = fittedTextSize;

        String textSizeDebugMessage = "StartingTextSize: " + startingTextSize + " :: newTextSize: "
                                      + fittedTextSize;


        // Skips reapplying and notifying when an earlier pass already resized and the view already
        // shows the fitted size.
        if (startingTextSize == fittedTextSize && textResized) {
            return;
        }

        TextUtils.TruncateAt ellipsize = null;
        boolean singleLine = false;

        textResized = true;

        if (fittedTextSize <= minTextSize) {
            newTextSize = minTextSize;

            singleLine = maxLines == 1;

            ellipsize = TextUtils.TruncateAt.END;
        }


        host.setResizedTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);

        if (singleLine) {
            textView.setSingleLine(true);
        } else {
            textView.setMaxLines(maxLines);
        }

        textView.setEllipsize(ellipsize);


        if (resizeListener != null)
            resizeListener.onTextResized();
    }
}

/*
 * A TextView that shows text trimmed by an HtmlEllipsizer to the length its current size allows.
 * Changes that affect fitting only mark the text dirty. The next draw then computes the allowed
 * length with TruncationLengthCalculator and sets the ellipsized text before drawing.
 */
package com.solvito.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.HtmlEllipsizer;

public class TruncatableTextView extends TextView {

    private boolean textDirty = false;
    private boolean sizeChanged = false;
    private HtmlEllipsizer ellipsizer;

    public TruncatableTextView(Context context) {
        super(context);
    }

    public TruncatableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TruncatableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTruncatableText(String text) {
        ellipsizer = new HtmlEllipsizer(text);

        // Shows the ellipsizer's text until the next draw sets the trimmed version.
        setText(ellipsizer.getText());
        textDirty = true;
    }

    @Override
    public void setTextSize(float size) {
        textDirty = true;
        super.setTextSize(size);
    }

    @Override
    public void setTypeface(Typeface tf) {
        textDirty = true;
        super.setTypeface(tf);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only the first size change marks the text dirty; later ones leave the flag as it is.
        if (!sizeChanged) {
            textDirty = true;
        }
        sizeChanged = true;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (textDirty && ellipsizer != null) {
            // Cleared before setText, so the redraw that setText causes does not trim again.
            textDirty = false;

            TruncationLengthCalculator helper = new TruncationLengthCalculator(this);

            int allowed = helper.calculate();

            setText(ellipsizer.ellipsizeTo(getPaint(), allowed));
        }

        /*
         * Draw this last so any alterations to the text are reflected
         */
        super.onDraw(canvas);
    }

}

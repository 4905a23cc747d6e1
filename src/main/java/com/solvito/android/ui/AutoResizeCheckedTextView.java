/*
 * Adds automatic text resizing to a CheckedTextView by handing the work to an
 * AutoResizeTextHelper. A resize is requested when the text changes, when the size actually
 * changes, or through setTextSize. Setting an explicit size also records a new base size, while
 * typeface and appearance changes reset the helper's paint. The helper applies its chosen size
 * through setResizedTextSize.
 */
package com.solvito.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckedTextView;
import android.widget.TextView;

public class AutoResizeCheckedTextView extends CheckedTextView implements ResizableTextHost {

    private AutoResizeTextHelper resizer;

    public AutoResizeCheckedTextView(Context context) {
        this(context, null);
    }

    public AutoResizeCheckedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoResizeCheckedTextView(Context context, AttributeSet attrs,
                                     int defStyle) {
        super(context, attrs, defStyle);
        resizer = new AutoResizeTextHelper(this);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        // These overrides can run from the superclass constructor before resizer is assigned,
        // hence the null checks.
        if (resizer != null) {
            resizer.resizeText();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skips the resize when the view was laid out again at identical dimensions.
        if (w != oldw || h != oldh) {
            if (resizer != null) {
                resizer.resizeText();
            }
        }
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        if (resizer != null) {
            resizer.resizeText();
        }
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (resizer != null) {
            // getTextSize returns the size in pixels after unit conversion, and that becomes the
            // base size the helper resizes from.
            resizer.setBaseTextSize(getTextSize());
            resizer.resizeText();
        }
    }

    @Override
    public void setTextAppearance(Context context, int resid) {
        super.setTextAppearance(context, resid);
        if (resizer != null) {
            // Fonts and appearance alter text measurement, so the helper's paint is reset without
            // resizing right away.
            resizer.resetPaint();
        }
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
        if (resizer != null) {
            resizer.resetPaint();
        }
    }

    @Override
    public final TextView getTextView() {
        return this;
    }

    @Override
    public final AutoResizeTextHelper getResizer() {
        return resizer;
    }

    @Override
    public void setResizedTextSize(int unit, float size) {
        // Calls the superclass setter directly, so a size chosen by the helper neither replaces
        // the base size nor triggers another resize.
        super.setTextSize(unit, size);
    }
}

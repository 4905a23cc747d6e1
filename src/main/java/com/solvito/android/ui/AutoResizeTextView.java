/*
 * Adds automatic text resizing to a TextView by handing the work to an AutoResizeTextHelper. A
 * resize is requested when the text changes or when the size actually changes. Every explicit text
 * size passes through setTextSize(int, float), which records the base size before resizing, while
 * typeface and appearance changes reset the helper's paint. The helper applies its chosen size
 * through setResizedTextSize.
 */
package com.solvito.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeTextView extends TextView implements ResizableTextHost {

    private AutoResizeTextHelper resizer;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        resizer = new AutoResizeTextHelper(this);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        // The superclass constructor can call these overrides before resizer is assigned, hence
        // the null checks.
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
    /**
     * NOTE: This assumes base text size is in scaled pixels
     */
    public void setTextSize(float size) {
        // Routing through the two-argument form makes a plain size, such as 14, also become the
        // helper's base size, as 14sp.
        this.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (resizer != null) {
            // getTextSize gives the size in pixels after unit conversion.
            resizer.setBaseTextSize(getTextSize());
            resizer.resizeText();
        }
    }

    @Override
    public void setTextAppearance(Context context, int resid) {
        super.setTextAppearance(context, resid);
        // Appearance and typeface change text measurement, so the helper's paint is reset.
        if (resizer != null) {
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
        // Bypasses the override above, so sizes chosen by the helper do not overwrite the base
        // size or resize again.
        super.setTextSize(unit, size);
    }
}

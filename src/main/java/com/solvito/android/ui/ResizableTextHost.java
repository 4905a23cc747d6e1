/*
 * Gives AutoResizeTextHelper a text view and a way to apply sizes.
 */
package com.solvito.android.ui;

import android.widget.TextView;

public interface ResizableTextHost {
    TextView getTextView();

    AutoResizeTextHelper getResizer();

    void setResizedTextSize(int unit, float size);
}

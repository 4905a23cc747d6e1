package com.solvito.android.ui;

import android.widget.TextView;

/**
 * The width, in pixels, that a text view has for its text: its width less the padding and any
 * compound drawables on either side.
 */
final class TruncationLengthCalculator {
    private final TextView view;

    TruncationLengthCalculator(TextView view) {
        this.view = view;
    }

    int calculate() {
        return Math.max(0, view.getWidth() - view.getCompoundPaddingLeft() - view.getCompoundPaddingRight());
    }
}

/*
 * One list row: a horizontal LinearLayout holding the inflated section_list_cell layout, whose
 * text view shows the row text and, when ticked, a tick icon at its right end.
 */
package net.brasaro.android.ui.SectionList;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.brasaro.android.R;

import unnamed.DisplayUtils;

public class SectionListCellView extends LinearLayout {

    private TextView textView;

    public SectionListCellView(Context context) {
        super(context);

        // 0 is LinearLayout.HORIZONTAL.
        setOrientation(0);
        LayoutInflater.from(this.getContext()).inflate(R.layout.section_list_cell, this, true);

        this.textView = (TextView) findViewById(R.id.section_list_cell_text);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public final void setTicked(boolean isTicked) {
        // 0 means no drawable, so an unticked row clears a tick left over from a recycled view.
        int drawableId = 0;
        if (isTicked) {
            drawableId = R.drawable.tick_icon;
        }

        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0);

        textView.setCompoundDrawablePadding(DisplayUtils.dpToPx(5, getContext()));
    }
}

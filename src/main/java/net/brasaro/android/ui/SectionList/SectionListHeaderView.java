package net.brasaro.android.ui.SectionList;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import net.brasaro.android.R;

/**
 * A section title in the list: a cell in bold on a grey band, never ticked.
 */
public final class SectionListHeaderView extends SectionListCellView {

    public SectionListHeaderView(Context context) {
        super(context);
        setBackgroundColor(getResources().getColor(R.color.palette_text_light_grey));
        TextView textView = (TextView) findViewById(R.id.section_list_cell_text);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextColor(getResources().getColor(R.color.palette_layout_white));
    }
}

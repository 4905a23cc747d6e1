/*
 * Feeds a picker wheel with counts: WheelAdapter's getView builds each entry from getItemText, and
 * this class only recolours that entry by whether its index is the selected one.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.brasaro.android.R;

/**
 * Wheel adapter over a list of counts, each shown as its number. The selected entry is drawn
 * black and the others grey.
 */
public final class CountAdapter extends WheelAdapter {
    private final Integer[] counts;
    /**
     * -1 matches no index, so until setSelectedIndex is called every entry is grey.
     */
    private int selectedIndex = -1;

    public CountAdapter(Context context, Integer[] counts) {
        super(context, (byte) 0);
        this.counts = counts;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        // Colours are chosen only in getView, so entries already on screen change colour only when
        // they are drawn again.
        notifyChanged();
    }

    @Override
    public int getCount() {
        return counts.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return counts[index].toString();
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        View view = super.getView(index, convertView, parent);
        // Views that are not TextViews are returned without a colour change.
        if (view instanceof TextView) {
            int color = index == selectedIndex ? android.R.color.black : R.color.palette_text_light_grey;
            ((TextView) view).setTextColor(context.getResources().getColor(color));
        }
        return view;
    }
}

package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter over the numbers min..max in steps, each shown as text (optionally through a
 * format such as "%02d"). Pickers subclass it and override the item count and item view under the
 * names they use: getItemCount, getItemsCount or a(), and getItemView, getItem or a(int, View,
 * ViewGroup). Each name falls through to the next, so whichever one a subclass overrides is used.
 */
public class TextWheelAdapter extends WheelAdapter {
    private final int minValue;
    private final int maxValue;
    private final int step;
    private final String format;

    public TextWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, 1, null);
    }

    public TextWheelAdapter(Context context, int minValue, int maxValue, byte unused) {
        this(context, minValue, maxValue, 1, null);
    }

    public TextWheelAdapter(Context context, int minValue, int maxValue, int step, String format) {
        super(context, (byte) 0);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.step = step;
        this.format = format;
    }

    /** The number shown at index. */
    public int b(int index) {
        return minValue + index * step;
    }

    @Override
    protected CharSequence getItemText(int index) {
        int value = b(index);
        return format == null ? Integer.toString(value) : String.format(format, value);
    }

    // Item count

    public int getItemCount() {
        return (maxValue - minValue) / step + 1;
    }

    public int getItemsCount() {
        return getItemCount();
    }

    public int a() {
        return getItemsCount();
    }

    @Override
    public int getCount() {
        return a();
    }

    // Item view: the item layout with the item's text filled in

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        return a(index, convertView, parent);
    }

    public View a(int index, View convertView, ViewGroup parent) {
        return getItem(index, convertView, parent);
    }

    public View getItem(int index, View convertView, ViewGroup parent) {
        return getItemView(index, convertView, parent);
    }

    public View getItemView(int index, View convertView, ViewGroup parent) {
        return super.getView(index, convertView, parent);
    }

    // Item layout and the id of its text view

    public void setItemResource(int layoutRes) {
        setItemResId(layoutRes);
    }

    public void d(int layoutRes) {
        setItemResId(layoutRes);
    }

    public void e(int textViewId) {
        setTextViewId(textViewId);
    }
}

/*
 * Turns wheel items into views: getView fills a row's TextView with the text a subclass returns
 * for each index. Rows come from the layout set by setItemResId or, by default, from a new bare
 * TextView that gets the built-in style (dark text, size 24, centred, one bold sans-serif line); a
 * resource id of 0 creates no view. When isEnabled() is true, getView hands over to getItemView
 * with no view to reuse.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Abstract wheel adapter provides common functionality for adapters.
 */
public abstract class WheelAdapter extends ObservableAdapter {

    /**
     * Means no layout: createView then makes a bare TextView, and only such rows get the default
     * style. The value is -1 so that it cannot collide with 0, which createView treats as no view
     * at all.
     */
    private static final int EMPTY_ITEM_RES = -1;

    // Resource used for the empty item view; never assigned, so it stays 0
    private int emptyItemResId;

    // Default text color
    private int textColor = 0xff101010;

    // Default text size
    private int textSize = 24;

    // Cached context
    protected Context context;

    private int itemResId;

    private int textViewId;

    private LayoutInflater inflater;

    /**
     * Constructor
     */
    private WheelAdapter(Context context) {
        this.context = context;
        // The defaults are a bare TextView row and textViewId 0, meaning the row itself is the
        // TextView that receives the text.
        itemResId = EMPTY_ITEM_RES;
        textViewId = 0;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Constructor
     */
    protected WheelAdapter(Context context, @SuppressWarnings("unused") byte b) {
        // Subclasses enter through this byte constructor, which reaches the private one via the
        // char overload; the argument values are ignored.
        this(context, '\0');
    }

    private WheelAdapter(Context context, @SuppressWarnings("unused") char c) {
        this(context);
    }

    public final void setItemResId(int newItemResId) {
        this.itemResId = newItemResId;
    }

    public final void setTextViewId(int newTextViewId) {
        this.textViewId = newTextViewId;
    }

    // Wheel Adapter interface

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        // Out-of-range indexes return null rather than throwing.
        if (index >= 0 && index < getCount()) {
            if (isEnabled()) {
                return getItemView(null, parent);
            } else {
                View view = convertView;

                if (null == view) {
                    // A row is built only when there is none to reuse; a reused row is rebound
                    // with new text, not rebuilt.
                    view = createView(itemResId, parent);
                }

                TextView textView = findTextView(view, textViewId);
                if (textView != null) {
                    CharSequence text = getItemText(index);
                    // Null text is shown as empty, so text left over from a reused row does not
                    // remain visible.
                    if (text == null) {
                        text = "";
                    }
                    textView.setText(text);

                    // Only the default TextView row gets the built-in style, reapplied on each
                    // bind; inflated layouts keep their own styling.
                    if (itemResId == EMPTY_ITEM_RES) {
                        applyTextStyle(textView);
                    }
                }
                return view;
            }
        }
        return null;
    }

    @Override
    public final View getItemView(View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = createView(emptyItemResId, parent);
        }
        if (emptyItemResId == EMPTY_ITEM_RES && view instanceof TextView) {
            applyTextStyle((TextView) view);
        }
        return view;
    }

    /**
     * Applies the text style
     *
     * @param view the text view
     */
    private void applyTextStyle(TextView view) {
        view.setTextColor(textColor);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(textSize);
        view.setLines(1);
        view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
    }

    private static TextView findTextView(View view, int textViewId) {
        try {
            // With id 0, the row itself must be a TextView, or null is returned. With a non-zero
            // id, the child is looked up, and a child that is not a TextView fails the cast, which
            // is reported as IllegalStateException.
            return textViewId == 0 && view instanceof TextView ? (TextView) view
                    : textViewId != 0 ? (TextView) view.findViewById(textViewId) : null;
        } catch (ClassCastException e) {
            throw new IllegalStateException("AbstractWheelAdapter requires the resource ID"
                    + " to be a TextView", e);
        }

    }

    private View createView(int itemResource, ViewGroup parent) {
        View view = null;
        // For example, -1 gives a new TextView, 0 gives null, and any other value is inflated into
        // parent without being attached.
        switch (itemResource) {
            case EMPTY_ITEM_RES:
                view = new TextView(context);
                break;
            case 0:
                break;
            default:
                view = inflater.inflate(itemResource, parent, false);
                break;
        }
        return view;
    }

    /**
     * Returns text for specified item
     *
     * @param index the item index
     * @return the text of specified items
     */
    protected abstract CharSequence getItemText(int index);

}

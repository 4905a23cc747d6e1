/*
 * A focusable, clickable row that inflates its own layout into itself on construction, then lets
 * callers show or clear a tick icon and set a text label. Both setters rely on the view references
 * captured during inflation.
 */
package net.brasaro.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Button for filters.
 */
public class FilterButton extends RelativeLayout {

    private ImageView icon;
    private TextView label;

    public FilterButton(Context context) {
        super(context);
        initViews();
    }

    public FilterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Both constructors end here, so icon and label are assigned before any setter can run.
     * Inflating with attachToRoot true puts the layout's children inside this RelativeLayout,
     * which is why findViewById on this view can locate them.
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.filter_button, this, true);

        setFocusable(true);
        setClickable(true);

        setBackgroundDrawable(getResources().getDrawable(R.drawable.cell_button_rounded));

        icon = (ImageView) findViewById(R.id.filter_button_icon);
        label = (TextView) findViewById(R.id.filter_button_text);
    }

    public void setTick(boolean isTicked) {
        if (isTicked) {
            icon.setImageDrawable(getResources().getDrawable(R.drawable.checkable_item_tick));
        } else {
            // A null drawable empties the icon view without removing it, so the label keeps its
            // place.
            icon.setImageDrawable(null);
        }
    }

    public void setText(String text) {
        label.setText(text);
    }


}

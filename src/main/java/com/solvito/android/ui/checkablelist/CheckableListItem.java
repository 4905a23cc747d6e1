/*
 * A list row view that inflates its own layout into itself, adds padding and a minimum height, and
 * keeps the text child for setText. The adapter's bindCheckState calls setChecked to show or clear
 * a tick image. Both constructors run initView, so the text view is found before any setter can be
 * used.
 */
package com.solvito.android.ui.checkablelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvito.android.ui.TruncatableTextView;
import com.solvito.android.ui.UiResources;

import unnamed.DisplayUtils;

public class CheckableListItem extends LinearLayout implements Checkable
{
    private TruncatableTextView textView;

    public CheckableListItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public CheckableListItem(Context context)
    {
        super(context);
        initView();
    }

    private void initView()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing this as root with attachToRoot true makes the row the parent of the inflated
        // children, so findViewById here and in setChecked searches them.
        inflater.inflate(UiResources.LayoutIds.checkable_list_item, this, true);

        int padding = DisplayUtils.dpToPx(5, getContext());
        setPadding(padding, padding, padding, padding);
        setMinimumHeight(DisplayUtils.dpToPx(45, getContext()));

        textView = (TruncatableTextView) findViewById(UiResources.ViewIds.checkable_list_item_text);
    }

    /** {@inheritDoc} */
    @Override
    public void setChecked(boolean checked)
    {
        // The check image is looked up again on every call instead of being kept in a field.
        ImageView checkImage = (ImageView) findViewById(UiResources.ViewIds.checkable_list_item_check);
        if (checked)
        {
            checkImage.setImageDrawable(
                    getResources().getDrawable(UiResources.DrawableIds.checkable_item_tick));
        }
        else
        {
            // An unchecked row shows no drawable at all.
            checkImage.setImageDrawable(null);
        }
    }

    public void setText(String text)
    {
        textView.setTruncatableText(text);
    }
}

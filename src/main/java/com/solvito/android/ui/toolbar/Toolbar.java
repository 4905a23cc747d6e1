/*
 * A horizontal bar view that inflates its own layout into itself, applies a gradient background
 * and 5 dip padding, and then keeps its icon, title and done-button children for the setters. Both
 * constructors run init, so the setters depend on init having found those children. The title and
 * done-button setters use the found views directly, so the inflated layout has to contain them
 * before those setters are called.
 */
package com.solvito.android.ui.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.android.ui.UiResources;

public class Toolbar extends LinearLayout
{
    private Button doneButton;
    private ImageView icon;
    private TextView title;
    private ToolbarListener listener;

    public Toolbar(Context context)
    {
        super(context);
        init(context);
    }

    public Toolbar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root and attachToRoot true puts the layout's views inside the
        // toolbar, which is why the findViewById calls below can find them.
        inflater.inflate(UiResources.LayoutIds.toolbar, this, true);
        
        setBackgroundDrawable(getResources().getDrawable(
                UiResources.DrawableIds.toolbar_background_gradient));
        
        // applyDimension turns 5 dip into pixels using the screen density, and the cast truncates
        // the result: at density 1.5 that gives 7.5, which becomes 7.
        int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, 
                context.getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
            
        icon = (ImageView) findViewById(UiResources.ViewIds.toolbar_icon);
        title = (TextView) findViewById(UiResources.ViewIds.toolbar_title);
        doneButton = (Button) findViewById(UiResources.ViewIds.toolbar_done);
        
        // This guards against a layout that has no done button.
        if (doneButton != null)
        {
            doneButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                }
            });
        }
    }

    /**
     * Set the title of this toolbar.
     * 
     * @param label the title text.
     */
    public void setTitle(String label)
    {
        title.setText(label);
    }

    public void setDoneButtonEnabled(boolean enabled)
    {
        doneButton.setEnabled(enabled);
    }
    
    public void setDoneButtonVisible(boolean visible)
    {
        // GONE is used rather than INVISIBLE, so a hidden button takes up no space in the bar.
        doneButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setDoneButtonText(String buttonText)
    {
        doneButton.setText(buttonText);
    }

    /**
     * Only one listener is held, so a later call replaces the earlier one.
     */
    public void setToolbarListener(ToolbarListener listener)
    {
        this.listener = listener;
    }
}

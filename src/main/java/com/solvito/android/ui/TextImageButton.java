/*
 * A LinearLayout that inflates a text-and-image layout into itself and forwards text, color, image
 * and visibility setters to the two child views it finds there.
 */
package com.solvito.android.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class TextImageButton extends LinearLayout {

    private AutoResizeTextView titleText;

    private ImageView imageView;

    public TextImageButton(Context context) {
        super(context);
        initViews(context);
    }

    public TextImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflates with this view as parent and attaches the result, so the two views found next
        // are its descendants; both constructors run this before any setter can be called.
        LayoutInflater.from(context).inflate(UiResources.LayoutIds.button_withimage, this, true);

        // If either id names a view of another type in the inflated layout, the cast throws during
        // construction.
        titleText = (AutoResizeTextView) findViewById(UiResources.ViewIds.button_withimage_text);
        imageView = (ImageView) findViewById(UiResources.ViewIds.button_withimage_image);
    }
    
    public void setText(String text) {
        titleText.setText(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        titleText.setEnabled(enabled);

        // Disabling dims the image and any background to alpha 127 of 255, about half; enabling
        // restores full opacity to both.
        if (enabled) {
            imageView.setAlpha(255);
        	if(imageView.getBackground() != null) {
        	    imageView.getBackground().setAlpha(255);
        	}
        } else {
            imageView.setAlpha(127);
        	if(imageView.getBackground() != null) {
        	    imageView.getBackground().setAlpha(127);
        	}
        }
    }

    public void setTextColor(int color) {
        titleText.setTextColor(color);
    }

    public void setTextColor(ColorStateList colors) {
        titleText.setTextColor(colors);
    }

    @SuppressWarnings("deprecation")
    public void setImageBackgroundDrawable(Drawable drawable) {
        imageView.setBackgroundDrawable(drawable);
    }
    
    public void setImageDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    /**
     * Set status of button icon like {@link View#setVisibility(int)}
     * 
     * @param visibility
     *            {@link View#VISIBLE} or {@link View#GONE}
     * @see View#setVisibility(int)
     */
    public void setImageVisibility(int visibility) {
        imageView.setVisibility(visibility);
    }

}

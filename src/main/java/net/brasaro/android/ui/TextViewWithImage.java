/*
 * Builds in code a centred group of an upper-case auto-resizing label followed by a circular
 * badge: a 25 dp square background view with an image centred on top of it. setEnabled disables
 * the label and dims the image and badge background to about half opacity. The remaining setters
 * only swap the text or a drawable.
 */
package net.brasaro.android.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solvito.android.ui.AutoResizeTextView;

import net.brasaro.android.LocaleAwareFormatter;
import net.brasaro.android.R;

import unnamed.DisplayUtils;

public class TextViewWithImage extends RelativeLayout {

    private final AutoResizeTextView textView;
    private final ImageView imageView;
    private final View imageBackgroundView;

    public TextViewWithImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new AutoResizeTextView(context);
        textView.setTextAppearance(context, R.style.ItineraryTextFooter);
        // Ids 1 to 3 are local to the inner layout; the RIGHT_OF rules below refer to the label by
        // id 1, so it must keep that id.
        textView.setId(1);
        // Duplicating parent state lets the label's state-dependent styling follow the pressed and
        // enabled state passed down from this view through the inner layout.
        textView.setDuplicateParentStateEnabled(true);

        imageView = new ImageView(context);
        imageView.setId(2);

        imageBackgroundView = new View(context);
        imageBackgroundView.setId(3);

        RelativeLayout layout = new RelativeLayout(context);
        layout.setDuplicateParentStateEnabled(true);

        RelativeLayout.LayoutParams outerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The inner layout wraps its content and is centred, so the label and badge stay together
        // in the middle of this view.
        outerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(layout, outerParams);

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(ALIGN_PARENT_LEFT);
        textParams.addRule(CENTER_VERTICAL);
        layout.addView(textView, textParams);

        int circleWidth = DisplayUtils.dpToPx(25, context);
        int margin = DisplayUtils.dpToPx(8, context);

        // The background is a square of circleWidth placed margin pixels to the right of the label
        // and vertically centred.
        RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(circleWidth, circleWidth);
        backgroundParams.setMargins(margin, 0, 0, 0);
        backgroundParams.addRule(RIGHT_OF, 1);
        backgroundParams.addRule(CENTER_VERTICAL);
        layout.addView(imageBackgroundView, backgroundParams);

        // Side of the largest square that fits inside the circle.
        int imageDimen = (int)Math.sqrt((circleWidth * circleWidth) / 2);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(imageDimen, imageDimen);
        // Adding half the size difference centres the image over the background. For a 50 px
        // circle and a 16 px margin, imageDimen is (int)sqrt(1250) = 35 and the left margin is 16
        // + 7 = 23.
        imageParams.setMargins(margin + (circleWidth - imageDimen) / 2, 0, 0, 0);
        imageParams.addRule(RIGHT_OF, 1);
        imageParams.addRule(CENTER_VERTICAL);
        layout.addView(imageView, imageParams);
    }

    public final AutoResizeTextView getTextView() {
        return textView;
    }

    public void setText(String text) {
        // Upper-cases with the app formatter's locale; text must be non-null.
        textView.setText(text.toUpperCase(LocaleAwareFormatter.getLocale()));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textView.setEnabled(enabled);

        // Alpha 255 is fully opaque and 127 about half. The badge background may not have been set
        // yet, which is why both branches check it for null.
        if (enabled) {
            imageView.setAlpha(255);
            if (imageBackgroundView.getBackground() != null) {
                imageBackgroundView.getBackground().setAlpha(255);
            }
        } else {
            imageView.setAlpha(127);
            if (imageBackgroundView.getBackground() != null) {
                imageBackgroundView.getBackground().setAlpha(127);
            }
        }
    }

    public void setImageBackgroundDrawable(Drawable drawable) {
        imageBackgroundView.setBackgroundDrawable(drawable);
    }

    public void setImageDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }
}

/*
 * Draws a bitmap with a short label centred over it: a fullwidth plus sign when the count is one
 * or less, otherwise the count as digits. The static factory builds the drawable, sets the count
 * and invalidates it so it redraws. draw paints the bitmap first, then measures the label and
 * offsets it from the bitmap's centre using a 15dp dark grey anti-aliased text size.
 */
package net.brasaro.android.ui.multiwindow;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;

import com.solvito.util.Logger;

import net.brasaro.android.R;

import unnamed.DisplayUtils;

public class CountBadgeDrawable extends BitmapDrawable {

    private static String tag = Logger.buildTag("skyscanner", CountBadgeDrawable.class);

    private int count;

    private final int textSize;

    private final TextPaint paint = new TextPaint();

    private CountBadgeDrawable(Resources resources, Bitmap bitmap, Context context) {
        super(resources, bitmap);
        paint.setColor(resources.getColor(R.color.palette_darkest_grey));

        textSize = DisplayUtils.dpToPx(15, context);

        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
    }

    /**
     * The count is set after construction, so invalidateSelf is what makes the drawable redraw
     * with the new value.
     */
    public static CountBadgeDrawable create(Resources res, Bitmap bitmap, Context context, int count) {
        CountBadgeDrawable innerDrawable = new CountBadgeDrawable(res, bitmap, context);
        innerDrawable.count = count;
        innerDrawable.invalidateSelf();
        return innerDrawable;
    }

    @Override
    public void draw(final Canvas canvas) {
        super.draw(canvas);

        Rect bounds = getBounds();
        String.format("bounds - w=%d h=%d", bounds.width(), bounds.height());

        // Label positions come from the bitmap's pixel size, not from getBounds.
        Bitmap bitmap = getBitmap();
        int height = bitmap.getHeight();

        int width = bitmap.getWidth();
        String.format("bitmap, w=%d h=%d", width, height);

        String badgeText;
        if (count <= 1) {
            //This is the 'unicode - FULLWIDTH PLUS SIGN'
            badgeText = "\uFF0B";
        } else {
            badgeText = String.valueOf(count);
        }

        //Now work out the offset of badgeText
        float textWidth = DisplayUtils.measureTextWidth(badgeText, paint);

        // Centres the label horizontally and nudges it right by a sixteenth of its width, e.g.
        // width 100 and textWidth 32 give 50 - 16 + 2 = 36.
        int labelXPos = (width / 2 - (int) (textWidth / 2)) + (int) (textWidth / 16);

        //The vertical offset differs between the plus sign and a number
        int divisor = count <= 1 ? 3 : 2;

        // drawText takes a baseline, so it goes below the centre: with height 100 and textSize 30,
        // the plus sign sits at 50 + 10 = 60 and a number at 50 + 15 = 65.
        int labelYPos = (height / 2) + textSize / divisor;

        canvas.drawText(badgeText, labelXPos, labelYPos, paint);
        String.format("calling canvas.drawText with (%s, %d, %d, %s)", badgeText, labelXPos, labelYPos, paint.toString());
    }
}

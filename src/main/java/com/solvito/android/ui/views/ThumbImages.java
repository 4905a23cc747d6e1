/*
 * Holds the normal and pressed thumb bitmaps together with the sizes the range seek bar takes from
 * them: half width, half height, a track thickness of a tenth of the thumb height, and a side
 * margin of half the thumb width. Instances are built either from the two seek thumb drawables or
 * by createDefault, which makes solid-colour squares. Both paths go through the private
 * constructor, so the derived sizes are always computed the same way.
 */
package com.solvito.android.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import net.brasaro.android.R;

import unnamed.DisplayUtils;

public final class ThumbImages
{

    private static int highlightColor = Color.argb(255, 51, 181, 229);
    int activeColor = highlightColor;
    int inactiveColor = Color.GRAY;
    final float thumbHalfHeight;
    final float thumbHalfWidth;
    final Bitmap normalThumb;
    final Bitmap pressedThumb;
    final int thumbHeight;
    private float thumbWidth;
    private static int redColor = Color.rgb(255, 0, 0);
    private static int blueColor = Color.rgb(0, 0, 255);
    float trackThickness;
    final float thumbMargin;

    private ThumbImages(Bitmap normalThumb, Bitmap pressedThumb)
    {
        if (normalThumb == null || pressedThumb == null)
        {
            throw new IllegalArgumentException("bitmaps must not be null");
        }
        this.normalThumb = normalThumb;
        thumbWidth = this.normalThumb.getWidth();
        this.thumbHeight = this.normalThumb.getHeight();
        thumbHalfHeight = 0.5f * this.thumbHeight;
        thumbHalfWidth = 0.5f * this.thumbWidth;
        // The track is 0.2 of the half height, so a 50 px thumb gives a 5 px track.
        trackThickness = 0.2f * thumbHalfHeight;

        // The seek bar places position 0 at padding plus this margin and draws the thumb half a
        // width to the left, so an end thumb stays at the padding edge.
        thumbMargin = (thumbHalfWidth);
        this.pressedThumb = pressedThumb;

    }

    /**
     * Creates the thumb images from the seek thumb drawables.
     *
     * @param context
     */
    public ThumbImages(Context context)
    {
        this(
                BitmapFactoryInstrumentation.decodeResource(context.getResources(),
                        R.drawable.seek_thumb_normal),
                BitmapFactoryInstrumentation.decodeResource(context.getResources(),
                        R.drawable.seek_thumb_pressed));
    }

    final static ThumbImages createDefault(Context context)
    {
        int size = DisplayUtils.dpToPx(25, context);
        // One buffer is filled with each colour in turn, and each createBitmap call takes its
        // current pixels, so the normal thumb is red and the pressed thumb is blue.
        int[] buffer = new int[size * size];

        fillColor(buffer, redColor);
        Bitmap normal = Bitmap.createBitmap(buffer, size, size, Bitmap.Config.ARGB_8888);
        fillColor(buffer, blueColor);
        Bitmap pressed = Bitmap.createBitmap(buffer, size, size, Bitmap.Config.ARGB_8888);

        return new ThumbImages(normal, pressed);
    }

    private static void fillColor(int[] buffer, int color)
    {
        for (int i = 0; i < buffer.length; i++)
        {
            buffer[i] = color;
        }
    }
}

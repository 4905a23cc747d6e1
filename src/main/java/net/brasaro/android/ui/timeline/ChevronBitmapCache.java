/*
 * Loads the black chevron drawable once, rotates it a quarter turn, and hands out square scaled
 * copies. Each copy is memoised under an even integer width, so repeated requests for one size
 * share a bitmap.
 */
package net.brasaro.android.ui.timeline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;

import java.util.HashMap;
import java.util.Map;

import net.brasaro.android.R;

public final class ChevronBitmapCache {

    @SuppressLint("UseSparseArrays")
    private final Map<Integer, Bitmap> scaledBitmaps = new HashMap<>();
    private final Bitmap chevron;

    public ChevronBitmapCache(Context context) {
        Bitmap bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.chevron_black)).getBitmap();
        Matrix matrix = new Matrix();
        matrix.setRotate(90.0f);
        chevron = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public final Bitmap getScaledBitmap(float requestedWidth) {
        Integer bitmapKey = (int) requestedWidth;
        // Odd truncated widths round up to the next even number, so 7.6 truncates to 7 and is
        // keyed and scaled as 8.
        if (bitmapKey % 2 == 1) {
            bitmapKey = bitmapKey + 1;
        }

        Bitmap bitmap = scaledBitmaps.get(bitmapKey);
        if (bitmap == null) {
            // This test uses the unrounded width: with a 10 px chevron, 9.5 gets a 10 x 10 scaled
            // copy, while 10.0 gets the rotated original.
            if (requestedWidth >= chevron.getWidth()) {
                bitmap = chevron;
            } else {
                bitmap = Bitmap.createScaledBitmap(chevron, bitmapKey, bitmapKey, true);
            }
            scaledBitmaps.put(bitmapKey, bitmap);
        }
        return bitmap;
    }
}

/*
 * Wraps a Bitmap as a Drawable that paints it unscaled at the canvas origin, using a Paint with
 * dithering and bitmap filtering on. It always reports itself as translucent, forwards alpha and
 * color filter to that Paint, and reports the bitmap's pixel size as both its intrinsic and its
 * minimum size.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public final class BitmapWrapperDrawable extends Drawable {

    private Bitmap bitmap;
    private Paint paint;

    public BitmapWrapperDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.paint = new Paint();
        this.paint.setDither(true);
        this.paint.setFilterBitmap(true);
    }

    @Override
    public final void draw(Canvas canvas) {
        // The drawable's bounds are not used; the bitmap is always drawn at (0, 0) at its own
        // size.
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public final int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public final int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public final int getMinimumWidth() {
        return bitmap.getWidth();
    }

    @Override
    public final int getMinimumHeight() {
        return bitmap.getHeight();
    }
}

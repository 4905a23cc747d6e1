package net.brasaro.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ImageView;

/**
 * An image that can be shown darkened, as the screenshots beside the selected window are.
 */
public class DimmableImageView extends ImageView {
    private static final int DIM_COLOR = Color.argb(0x80, 0, 0, 0);

    public DimmableImageView(Context context) {
        super(context);
    }

    public void setDim(boolean dim) {
        if (dim) {
            setColorFilter(DIM_COLOR, PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
    }
}

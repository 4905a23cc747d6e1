/*
 * TextView that draws its text rotated to read from bottom to top, centred, shrinking the font
 * until the text fits the view's height minus padding at both ends. Its width is frozen to the
 * height of its first measurement, so later text changes keep the same width.
 */
package net.brasaro.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solvito.util.Logger;

import unnamed.DisplayUtils;

public class VerticalTextView extends TextView {

    private static final String logTag = Logger.buildTag("skyscanner", VerticalTextView.class);

    private int measuredWidth;
    private int measuredHeight;
    private int fixedWidth = 0;// taken from the first measured height
    private final int padding;

    public VerticalTextView(Context context) {
        this(context,null);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        padding = DisplayUtils.dpToPx(5, context);
    }

    public VerticalTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        padding = DisplayUtils.dpToPx(5, context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();

        // fixedWidth 0 means not yet measured; after the first pass, the normal measured width is
        // replaced by that first height every time.
        if(fixedWidth == 0){
            fixedWidth = measuredHeight;
        }

        measuredWidth = fixedWidth;
        setMeasuredDimension(fixedWidth, measuredHeight);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);
    }

    private final Rect textBounds = new Rect();

    @Override
    protected void onDraw(Canvas canvas) {

        // save and restore confine the translation and rotation to this draw pass.
        canvas.save();
        // Translating to the bottom-right corner and rotating by -90 degrees makes the x axis run
        // upward, so the text reads from bottom to top. drawText then centres it: x = (height -
        // textWidth) / 2 and baseline y = (textHeight - width) / 2. For width 30, height 100 and
        // text bounds of 60 by 20, the text spans 20 to 80 vertically and 5 to 25 horizontally.
        canvas.translate(measuredWidth, measuredHeight);
        canvas.rotate(-90);

        // measure the text
        TextPaint textPaint = getPaint();
        textPaint.setColor(getTextColors().getDefaultColor());
        String text = super.getText().toString();
        // The text must fit in measuredHeight minus twice the padding; for example, with a 100 px
        // height and 10 px padding, the bounds may be at most 80 px wide. The loop lowers the size
        // one unit at a time on the view's own paint, so the smaller size also applies to later
        // draws.
        textPaint.getTextBounds(text, 0, text.length(), textBounds);

        // if the text font size is too big this will reduce it until it fits
        while (text.length() > 0 && (measuredHeight - padding * 2 < textBounds.width() || textBounds.width() == 0)) {
            textPaint.setTextSize(textPaint.getTextSize() - 1);
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
        }

        // draw the text centred
        canvas.drawText(text, (measuredHeight - textBounds.width()) / 2,
                (textBounds.height() - measuredWidth) / 2, textPaint);

        canvas.restore();
    }
}

/*
 * Text view that, once setStrikeThrough(true) is set, draws two thin black horizontal lines over
 * the text across its full width. One line sits strokeOffset above the vertical centre and one
 * below.
 */
package net.brasaro.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.solvito.android.ui.AutoResizeTextView;

import unnamed.DisplayUtils;

public class PriceStrikeThroughView extends AutoResizeTextView
{
	private final Paint strokePaint = new Paint();
	private final Rect strokeBounds = new Rect();
	private boolean strikeThrough = false;
	/**
	 * 1 dp in pixels, raised to at least 1 px when applied to the paint.
	 */
	private final int strokeWidth;
	/**
	 * Distance of each line from the centre, 5 dp in pixels.
	 */
	private final int strokeOffset;
	
	public PriceStrikeThroughView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		strokeWidth = DisplayUtils.dpToPx(1, getContext());
    	strokeOffset = DisplayUtils.dpToPx(5, getContext());
		initPaint();
	}

	public PriceStrikeThroughView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		strokeWidth = DisplayUtils.dpToPx(1, getContext());
    	strokeOffset = DisplayUtils.dpToPx(5, getContext());
		initPaint();
	}

	public PriceStrikeThroughView(Context context)
	{
		super(context);
		strokeWidth = DisplayUtils.dpToPx(1, getContext());
    	strokeOffset = DisplayUtils.dpToPx(5, getContext());
		initPaint();
	}
	
	/**
	 * Does not invalidate, so the change shows at the next redraw.
	 */
	public void setStrikeThrough(boolean b)
	{
		strikeThrough = b;
	}
	
	private void initPaint(){
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(Math.max(strokeWidth, 1));
		strokePaint.setAntiAlias(true);
		strokePaint.setARGB(255, 0, 0, 0); // black
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (strikeThrough)
		{
			// The drawing rect is in this view's own coordinates, as the canvas is, so the lines
			// run across the whole view.
			getDrawingRect(strokeBounds);
			
			final int strokeMiddle = strokeBounds.centerY();
			
			// Example: 100 px tall at density 2 gives centre 50 and offset 10, so the lines fall
			// at y 40 and y 60.
			strokeBounds.bottom = strokeMiddle - strokeOffset;
			// top equals bottom, so the rect only holds one y value for each line.
			strokeBounds.top = strokeBounds.bottom;
			
			canvas.drawLine(strokeBounds.left, strokeBounds.bottom, strokeBounds.right, strokeBounds.top, strokePaint);
			
			strokeBounds.bottom = strokeMiddle + strokeOffset;
			strokeBounds.top = strokeBounds.bottom;
			
			canvas.drawLine(strokeBounds.left, strokeBounds.bottom, strokeBounds.right, strokeBounds.top, strokePaint);
		}
	}

}

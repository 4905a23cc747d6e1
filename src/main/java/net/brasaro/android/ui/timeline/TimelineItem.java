/*
 * Draws one day cell of a price timeline: the date label at the top, a colored bar whose height
 * compares the day's price with the tideline price, a zigzag cap when the bar reaches its maximum,
 * and an optional price label. A price of -1 draws a circle with a bitmap at the bottom instead.
 * Setters only store values and set needsRedraw, and the next onDraw recomputes geometry, text and
 * sizes once before the cheap drawing pass. Bar heights use the static position last published by
 * TidelineFrameLayout, and every cell shares a static text-size cache.
 */
package net.brasaro.android.ui.timeline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.View;

import com.solvito.android.dateFormatter.DateFormatType;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.brasaro.android.R;
import net.brasaro.android.LocaleAwareFormatter;

import unnamed.CalendarFactory;
import unnamed.DateFormatUtils;

public class TimelineItem extends View {

	/**
	 * Chooses which StateDrawables color fills the bar, the cap or the circle.
	 */
	public static enum State {
		UNAVAILABLE, AVAILABLE, SELECTED
	}
	
	private final StateDrawables drawables;
	private final CalendarTypefaceProvider typefaceProvider;
	private final ChevronBitmapCache bitmapProvider;
	private final TimelineMetrics metrics;
	private final Calendar calendar;
	private boolean showPriceText = true;
	
	private State state = State.AVAILABLE;
	private final Paint fillPaint;
	@SuppressLint("UseSparseArrays")
	private final static Map<Integer, CachedTextSize> textSizeCache = new HashMap<Integer, CachedTextSize>();
	private final TextPaint datePaint;
  private double price = 0;

	private double tidelinePrice;
	private Point pricePosition;
	private String priceText;
	private Point labelPosition;
	private String dateText;
	private float zoomScale = 1.0f;
	private boolean overflowing;
	private Path spikePath;
	/**
	 * Set true by the constructor and by each setter. The drawing pass reads fields that exist
	 * only after one recompute, so the first draw must recompute.
	 */
	private boolean needsRedraw = false;
	private Paint priceLabelPaint;
	
	public TimelineItem(Context context, TimelineMetrics metrics, StateDrawables drawables, CalendarTypefaceProvider provider, final ChevronBitmapCache bitmapProvider) {
	  super(context);
		
		this.bitmapProvider = bitmapProvider;
		this.metrics = metrics;
		this.drawables = drawables;
		this.typefaceProvider = provider;
		
		calendar = CalendarFactory.create();
		
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setTextAlign(Paint.Align.CENTER);
		
		datePaint = new TextPaint(fillPaint);
		// The date label's text size comes from labelGap (9 dp).
		datePaint.setTextSize(metrics.labelGap);
		datePaint.setColor(context.getResources().getColor(R.color.palette_text_dark_grey));
		
		needsRedraw = true;
	}
	
	public void setZoomScale(float zoomScale) {
		this.zoomScale = zoomScale;
		needsRedraw = true;
	}
	
	public void setState(State state) {
		this.state = state;
		needsRedraw = true;
	}
	
	public void setDate(Date date) {
		calendar.setTime(date);
		needsRedraw = true;
	}
	
	public void setPrice(double price) {
		this.price = price;
		needsRedraw = true;
	}

	public void setTidelinePrice(double tidelinePrice) {
		this.tidelinePrice = tidelinePrice;
		needsRedraw = true;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		
		if (needsRedraw) {
			
			//
			// init phase -- used sparingly, to allow faster rendering (caching etc)
			//
			
			Rect measuredRect = new Rect(0, 0, getWidth(), getHeight());
			Rect rect = new Rect(measuredRect);
			
			// The width of rect centers the date label, and its bottom becomes the top of the
			// empty area.
			rect.bottom = metrics.spikeBottom + metrics.bottomInset;
			Rect outlineRect = new Rect(measuredRect);
			// The bar is inset by strokeWidth on the left and right. It keeps its full height
			// until the price step sets its top.
			outlineRect.inset(metrics.strokeWidth, 0);

			// what is the date text again?
			if (zoomScale >= 0.75f) {
				// At zoom 0.75 or more the full formatted date is shown. Below that only the day
				// of month is shown, such as 7.
				dateText = DateFormatUtils.format(DateFormatType.DateFormatTypeND, calendar.getTime());
			} else {
				dateText = String.format("%d", calendar.get(Calendar.DAY_OF_MONTH));				
			}
			
			final Typeface typeface = typefaceProvider.call(calendar);
			datePaint.setTypeface(typeface);
						labelPosition = new Point(rect.width() / 2, metrics.topPadding);
			
			
			// -1 marks a day with no price, and that case draws the circle instead of a bar.
			if (price != -1) {
				overflowing = false;
				
				int dvHeight = 0;
				
				// An equal price puts the bar top at the tideline's distance from the bottom. Any
				// lower price puts it 3 px below that, whatever the amount.
				if (price == tidelinePrice) {
					dvHeight = TidelineFrameLayout.getLastTop();
				} else if (price < tidelinePrice) {
					dvHeight = TidelineFrameLayout.getLastTop() - 3;							
				} else {

					// The space left for the bar after removing the spike area, bottom inset,
					// stroke and spike height.
					int barHeight = outlineRect.height() - metrics.spikeBottom - metrics.bottomInset - metrics.strokeWidth
							- metrics.spikeHeight;

					// Example: lastTop 90, barHeight 300, price 200 and tideline price 100 give
					// 0.3 × 2 = 0.6 and a height of 180, which equals lastTop × price /
					// tidelinePrice. A price of 1000 gives 3.0, so the bar is capped at barHeight
					// and marked overflowing. A tideline price of 0 makes the float quotient
					// infinite, which also counts as overflowing.
					final float scaleFactor = ((float) TidelineFrameLayout.getLastTop() / (float) barHeight)
							* (((float) price) / ((float) tidelinePrice));

					if (scaleFactor >= 1.0f) {
						overflowing = true;
						dvHeight = outlineRect.height() - metrics.spikeBottom - metrics.bottomInset
								- metrics.strokeWidth - metrics.spikeHeight;
					} else {
						dvHeight = (int) (barHeight * scaleFactor);
					}
				}

				// The bar grows up from the cell's bottom by dvHeight.
				outlineRect.top = outlineRect.bottom - dvHeight;
				
				// Bounds go on all three shared state swatches, because the drawing pass picks one
				// by the current state.
				drawables.getDrawable(State.AVAILABLE).setBounds(outlineRect);
				drawables.getDrawable(State.SELECTED).setBounds(outlineRect);
				drawables.getDrawable(State.UNAVAILABLE).setBounds(outlineRect);
			
				// The spike count is the width divided by 1.66 spike heights, with a minimum of 1.
				// Example: a width of 100 and a spikeHeight of 12 give 5 spikes, each 20 px wide.
				int spikes = (int)(outlineRect.width() / (metrics.spikeHeight * 1.66f));
				if (spikes <= 0) {
					spikes = 1;
				}
				final float realSpikeWidth = (float) outlineRect.width() / spikes;
				
				spikePath = new Path();
				// The zigzag starts at the bar's top-left corner. Each spike rises spikeHeight
				// above the top at its midpoint and comes back down.
				spikePath.moveTo(outlineRect.left, outlineRect.top);
				
				for(int i = 0; i < spikes; ++i) {
					spikePath.rLineTo(realSpikeWidth / 2, -metrics.spikeHeight);
					if(i != spikes - 1) {
						spikePath.rLineTo(realSpikeWidth / 2, metrics.spikeHeight);
					}
					else {
						// The last spike ends with an absolute lineTo to the top-right corner, so
						// float rounding in the relative steps cannot leave a gap.
						spikePath.lineTo(outlineRect.right, outlineRect.top);
					}
				}
				
				spikePath.close();
				
				// work out the price text

				showPriceText = false;

				Rect textRect = new Rect();
				// Price labels appear only at zoom 0.65 or more. Otherwise showPriceText stays
				// false.
				if (zoomScale >= 0.65f) {
					priceText = LocaleAwareFormatter.formatPrice((float) price, true, true, getContext());
					int length = priceText.length();
					
					priceLabelPaint = new Paint(fillPaint);
					// The label starts at spikeTop size and may shrink below it. The paint is
					// copied from fillPaint, which keeps anti-aliasing and center alignment.
					priceLabelPaint.setTextSize(metrics.spikeTop);
					priceLabelPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF,Typeface.NORMAL));
					priceLabelPaint.setColor(Color.BLACK);
					priceLabelPaint.getTextBounds(priceText, 0, length, textRect);

					// The baseline sits below the bar top by the text height plus dateTextGap, so
					// the label is drawn just under the bar's top edge.
					pricePosition = new Point(getWidth() / 2, outlineRect.top + textRect.height() + metrics.dateTextGap);

					// cache key is the text width at the full text size
					int textWidth = textRect.width();
					CachedTextSize cachedTextSize = textSizeCache.get(textWidth);
					// A cache hit needs exactly the same zoom scale. On a hit the cached reduced
					// size is applied without measuring again.
					if (cachedTextSize != null && cachedTextSize.zoomScale == zoomScale) {

						showPriceText = true;
						priceLabelPaint.setTextSize(cachedTextSize.textSize);
					} else {

						// The text fits when its width plus a gap of priceTextGap × zoomScale on
						// each side is less than the view width. The loop shrinks the size by 1
						// until it fits or reaches size 1.
						showPriceText = (textRect.width() + (metrics.priceTextGap * 2 * zoomScale)) < getWidth();

						int textSize = metrics.spikeTop;
						while (!showPriceText && textSize > 1) {

							textSize -= 1;
							priceLabelPaint.setTextSize(textSize);
							priceLabelPaint.getTextBounds(priceText, 0, length, textRect);
							showPriceText = (textRect.width() + (metrics.priceTextGap * 2 * zoomScale)) < getWidth();
						}

						if (showPriceText) {
							// Only a size that fits is stored. It replaces any entry for this
							// width that was found at another zoom.
							textSizeCache.put(textWidth, new CachedTextSize(textSize, zoomScale));
						}
					}
					
				}
			}
			
			// set a drawable for the rest of the cell
			int top = rect.bottom;
			int left = outlineRect.left;
			int right = outlineRect.right;
			// With no price, outlineRect.top is still 0, so the empty area runs to the cell's
			// bottom. Otherwise it stops at the bar top.
			int bottom = (outlineRect.top == 0) ? measuredRect.bottom : outlineRect.top;
			
			Rect emptyRect = new Rect(left, top, right, bottom);
			// The empty swatch covers the space from below the date area down to the bar top,
			// across the bar's width.
			drawables.getEmptyDrawable().setBounds(emptyRect);

			needsRedraw = false;
		}

		//
		// Drawing phase (fast as possible)
		//
		
		// draw the date always.
		canvas.drawText(dateText, 0, dateText.length(), labelPosition.x, labelPosition.y, datePaint);
		// draw the empty cell
		drawables.getEmptyDrawable().draw(canvas);

		// Drawing order matters: date first, then the empty swatch, then the bar, cap and price
		// label on top.
		if (price != -1) {
			drawables.getDrawable(state).draw(canvas);

			if (overflowing) {
				// fillPaint is shared with the circle branch, so its color is set before each use.
				fillPaint.setColor(drawables.getColor(state));
				canvas.drawPath(spikePath, fillPaint);
			}

			if (showPriceText) {
				canvas.drawText(priceText, 0, priceText.length(), pricePosition.x, pricePosition.y, priceLabelPaint);
			}

		} else {
			final float circleX = getWidth() / 2f;
			// The circle always touches the bottom edge, because its bottom is circleY + radius =
			// height. Example: width 60, height 300, minBarHeight 3 and zoom 1 give center (30,
			// 273) and radius 27.
			final float circleY = getHeight() - getWidth() / 2f + (metrics.minBarHeight * zoomScale);
			final float circleRadius = circleX - (metrics.minBarHeight * zoomScale);
			
			fillPaint.setColor(drawables.getColor(state));
			canvas.drawCircle(circleX, circleY, circleRadius, fillPaint);
			
			if (zoomScale >= 0.5f) {
				// The bitmap is drawn only at zoom 0.5 or more. It is sized from the radius and
				// centered on the circle.
				final Bitmap bitmap = bitmapProvider.getScaledBitmap(circleRadius);
				canvas.drawBitmap(bitmap, circleX - (bitmap.getWidth() / 2), circleY - (bitmap.getHeight() / 2), fillPaint);				
			}
		}
	}
	
	/**
	 * Pairs a reduced text size with the zoom scale it was found for.
	 */
	private static final class CachedTextSize {
		final int textSize;
		final float zoomScale;
		
		CachedTextSize(int textSize, float zoomScale) {
			this.textSize = textSize;
			this.zoomScale = zoomScale;
		}
	}
}

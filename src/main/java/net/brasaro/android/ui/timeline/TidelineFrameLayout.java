/*
 * Inflates a frame holding a horizontal tideline strip and a price label. During layout it places
 * the strip a quarter of the way up the usable height. The lowest price is shown either as
 * formatted text or as an unknown-price message. Position state is static and shared by every
 * instance, and TimelineItem reads the last position through getLastTop to size its bars against
 * the same line.
 */
package net.brasaro.android.ui.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.brasaro.android.R;
import net.brasaro.android.LocaleAwareFormatter;

import unnamed.DisplayUtils;

public class TidelineFrameLayout extends RelativeLayout {

	private int tidelineHeight;
	/**
	 * The static fields use -1 to mean "not yet set". minTop is filled once, as 20 dp, from the
	 * first instance's context.
	 */
	private static int minTop = -1;
	private static int lastTop = -1;
	private static int lastOffset = -1;
	private TextView priceView;
	
	private LinearLayout tidelineLayout;
	private double lowestPrice;
	private int itemSpace;

	public TidelineFrameLayout(Context context) {
		super(context);
		init();
	}
	
	public TidelineFrameLayout(Context context, AttributeSet attr) {
		super(context,attr);
		init();
	}
	
	public TidelineFrameLayout(Context context, AttributeSet attr, int v) {
		super(context,attr,v);
		init();
	}
	
	private void init()
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.tideline_frame, this, true);
		tidelineLayout = (LinearLayout)findViewById(R.id.timeline_tideline);
		priceView = (TextView)findViewById(R.id.timeline_tideline_price);
		
		// save this for later
		itemSpace = (int)getContext().getResources().getDimension(R.dimen.timeline_item_padding) + 
						(int)getContext().getResources().getDimension(R.dimen.timeline_item_spike_height);
		tidelineHeight = DisplayUtils.dpToPx(32, getContext());
		
		if( minTop == -1 )
		{
			minTop = DisplayUtils.dpToPx(20, getContext());
		}
	}
	
	public void setLowestPrice(double price) {
		lowestPrice = price;
		// Zero, negative values and values at or above Integer.MAX_VALUE all count as unknown.
		// Other prices are narrowed to float for formatting.
		if ( lowestPrice <= 0 || lowestPrice >= Integer.MAX_VALUE) {
			priceView.setText(LocaleAwareFormatter.getIconText(getContext())
					+ getContext().getString(R.string.timelinebrowse_price_unknown));
		} else {
			priceView.setText(LocaleAwareFormatter.formatPrice((float) lowestPrice, false,
					true, getContext()));
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed,l,t,r,b);

		int height = b - t;
		
		// itemSpace (item padding plus spike height, each truncated to whole pixels) is subtracted
		// before dividing. Example: a height of 400 with itemSpace 40 gives posY 90, and with a 32
		// px strip posTop is 74.
		int posY = (height-itemSpace) / 4;

		int posInFrame = posY;
		int posTop = posY - tidelineHeight/2;
		
		// snap it up as needed
		if ( posInFrame < minTop )
		{
			posInFrame = minTop;
			posTop = posInFrame - tidelineHeight/2;
		}

		// even out the tideline so it doesn't jump around so much
		if ( Math.abs(posInFrame-lastTop) >= 2 ) {
			// Only a move of 2 px or more updates the stored position. Smaller changes reuse
			// lastOffset, so the strip stays where it was.
			lastTop = posInFrame;
			lastOffset = posTop;
		}else {
			posTop = lastOffset;
		}
		
		// draw it on the bottom
		int bottom = height-posTop;
		// Continuing the example, bottom = 400 - 74 = 326 and top = 294, so the strip's center
		// sits posInFrame (90) px above the frame's bottom.
		int top = bottom-tidelineHeight;
		tidelineLayout.layout(0, top, r - l, bottom);
	}
	
	/**
	 * Returns -1 until some instance has been laid out.
	 */
	public static int getLastTop() {
		return lastTop;
	}

}

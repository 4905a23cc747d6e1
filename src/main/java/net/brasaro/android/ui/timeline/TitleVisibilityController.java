/*
 * Decides whether the timeline's title text or price view is shown as the price moves toward the
 * title, using a small state machine. transitions maps each listener, or null before the first
 * step, to the set of listeners allowed to run next. Each listener checks that set, changes the
 * views and stores itself in currentListener, and a step not in the set does nothing.
 * updateTitleVisibility measures the overlap and calls one listener. The listeners read titleView,
 * priceView, transitions and currentListener directly.
 */
package net.brasaro.android.ui.timeline;

import android.view.View;
import android.widget.TextView;

import com.solvito.util.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.brasaro.android.api.delegates.Action0;
import net.brasaro.android.api.delegates.Action1;

import unnamed.ViewPropertyProxy;

public class TitleVisibilityController {

	private static final String LOG_TAG = Logger.buildTag("skyscanner", TitleVisibilityController.class);
	/**
	 * Keys and set members are listener instances, and the listeners' loops compare them by
	 * identity.
	 */
	final Map<Object,Set<Object>> transitions = new HashMap<Object, Set<Object>>();
	Object currentListener;
	
	final TextView titleView;
	final View priceView;
	private final TimelineMetrics metrics;
	
	private final Action0 fadeInListener = new TitleFadeInListener(this);
	private final Action0 showTitleListener = new TitleShowListener(this);
	private final Action1<Float> titleAlphaListener = new TitleAlphaListener(this);
	private final Action0 showPriceListener = new PriceShowListener(this);
	
	public TitleVisibilityController(TextView titleView, View priceView, TimelineMetrics metrics) {
		this.titleView = titleView;
		this.priceView = priceView;
		this.metrics = metrics;
		
		Set<Object> fadeinTransition = new HashSet<Object>();
		fadeinTransition.add(showPriceListener);
		fadeinTransition.add(titleAlphaListener);
		transitions.put(fadeInListener, fadeinTransition);
		
		Set<Object> showTitleTransition = new HashSet<Object>();
		showTitleTransition.add(showPriceListener);
		showTitleTransition.add(titleAlphaListener);
		transitions.put(showTitleListener, showTitleTransition);
		
		Set<Object> alphaTitleTransition = new HashSet<Object>();
		alphaTitleTransition.add(showPriceListener);
		alphaTitleTransition.add(showTitleListener);
		alphaTitleTransition.add(titleAlphaListener);
		transitions.put(titleAlphaListener, alphaTitleTransition);
		
		// This local set has the same name as the field, so the key below uses
		// this.showPriceListener.
		Set<Object> showPriceListener = new HashSet<Object>();
		showPriceListener.add(titleAlphaListener);
		showPriceListener.add(showTitleListener);
		showPriceListener.add(fadeInListener);
		transitions.put(this.showPriceListener, showPriceListener);
		
		Set<Object> startTransition = new HashSet<Object>();
		startTransition.add(showTitleListener);
		startTransition.add(fadeInListener);
		startTransition.add(titleAlphaListener);
		startTransition.add(this.showPriceListener);
		// Before any step currentListener is null, and all four listeners are allowed.
		transitions.put(null, startTransition);
	}
	
	public final void updateTitleVisibility(TextView priceView, final int width) {

		int titleViewRight = titleView.getRight();
		// The priceView parameter shadows the field. The bound comes from the parameter, while the
		// listeners change the field's visibility. maxRight is the price's right edge minus width
		// and sideInset.
		int maxRight = priceView.getRight() - width - metrics.sideInset;

		if (titleViewRight >= maxRight) {
			int overlap = titleViewRight - maxRight;
			// Example: with a sideInset of 45 px and an overlap of 15, alpha is 1 - 15/45 ≈ 0.67.
			// At an overlap of 45 or more the price takes over.
			if (overlap < metrics.sideInset) {
				// price overlaps new text
				float alpha = 1 - (float) overlap / metrics.sideInset;
				titleAlphaListener.call(alpha);
			} else {
				// price entirely overlaps the new text
				showPriceListener.call();
			}
		} else {
			// With no overlap, a hidden title fades in and a visible but translucent title is made
			// opaque. A visible, opaque title needs nothing. Alpha is read through
			// ViewPropertyProxy when its needsProxy flag is set.
			if (titleView.getVisibility() != View.VISIBLE){
				// Title not visible
				fadeInListener.call();
			} else if ((ViewPropertyProxy.needsProxy ? ViewPropertyProxy.wrap(titleView).getAlpha() : titleView.getAlpha()) != 1) {
				// Title alpha not 1
				showTitleListener.call();
			}
		}
	}
}

/*
 * Converts the timeline's fixed sizes from dp and dimension resources into whole pixels once. The
 * cell, tideline and title code read them directly as package-level final fields. The values
 * depend on the context's display density and, for bottomInset, on whether the device profile is a
 * tablet.
 */
package net.brasaro.android.ui.timeline;

import android.content.Context;
import android.content.res.Resources;

import net.brasaro.android.R;

import unnamed.DeviceCapabilities;
import unnamed.DisplayUtils;

final class TimelineMetrics {
	final int spikeHeight;
	final int strokeWidth;
	final int maxBarHeight;
	final int minBarHeight;
	final int spikeTop;
	final int spikeBottom;
	final int labelGap;
	final int topPadding;
	final int dateTextGap;
	final int priceTextGap;
	final int bottomInset;
	final int sideInset;

	private int previousHeight;
	private int shownHeight;
	private int labelInset;

	public TimelineMetrics(Context context) {
		final Resources resources = context.getResources();

		spikeHeight = (int) resources.getDimension(R.dimen.timeline_item_spike_height);
		// Kept at least 1 px so the bar's side inset never drops to zero.
		strokeWidth = Math.max(1, DisplayUtils.dpToPx(1, context));
		final int minBarHeight = DisplayUtils.dpToPx(3, context);
		final int topPadding = DisplayUtils.dpToPx(12, context);
		maxBarHeight = DisplayUtils.dpToPx(50, context);
		this.minBarHeight = minBarHeight;
		shownHeight = minBarHeight;
		previousHeight = shownHeight;
		priceTextGap = DisplayUtils.dpToPx(4, context);
		dateTextGap = DisplayUtils.dpToPx(6, context);
		labelGap = DisplayUtils.dpToPx(9, context);
		this.topPadding = topPadding;
		// The price label's starting text size equals topPadding, which is 12 dp.
		spikeTop = this.topPadding;
		spikeBottom = DisplayUtils.dpToPx(16, context);
		// Tablets get a 12 dp gap at the bottom of each cell, and other devices get none.
		bottomInset = DeviceCapabilities.getProfile().isTablet() ? DisplayUtils.dpToPx(12, context) : 0;
    sideInset = DisplayUtils.dpToPx(15, context);
    labelInset = DisplayUtils.dpToPx(17, context);
	}
}

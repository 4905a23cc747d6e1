/*
 * Switches the timeline header from title to price. If the controller's transition table allows
 * this step from its current listener, it shows the price view, hides the title, collapses the
 * title's vertical scale at once and records itself as current.
 */
package net.brasaro.android.ui.timeline;

import android.view.View;

import java.util.Set;

import net.brasaro.android.api.delegates.Action0;

import unnamed.ViewAnimationBuilder;

final class PriceShowListener implements Action0 {
	private TitleVisibilityController owner;
	
	PriceShowListener(final TitleVisibilityController owner) {
		this.owner = owner;
	}
	
	@Override
	public final void call() {
		final Set<Object> transitions = owner.transitions.get(owner.currentListener);
		
		for (final Object transition : transitions) {
			if (transition == this) {
				owner.priceView.setVisibility(View.VISIBLE);
				owner.titleView.setVisibility(View.INVISIBLE);
				// Duration 0 makes the collapse immediate. The fade-in listener later animates
				// scaleY back to 1.
				ViewAnimationBuilder.getInstance(owner.titleView).scaleY(0).setDuration(0);
				owner.currentListener = this;
			}
		}
	}
}

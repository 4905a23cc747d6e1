/*
 * Fades the timeline title partly behind the price. If the controller's transition table allows
 * this step from the current listener, it hides the price view, shows the title at the given alpha
 * and becomes current. Every state's set includes this listener, including its own, so successive
 * alpha updates all apply.
 */
package net.brasaro.android.ui.timeline;

import android.view.View;

import java.util.Set;

import net.brasaro.android.api.delegates.Action1;

import unnamed.ViewCompat;

final class TitleAlphaListener implements Action1 {
	private TitleVisibilityController owner;
	
	TitleAlphaListener(final TitleVisibilityController owner) {
		this.owner = owner;
	}
	
	@Override
	public final void call(final Object arg0) {
		// The argument is expected to be a Float, and any other type fails the cast.
		final Float alpha = (Float)arg0;
		final Set<Object> transitions = owner.transitions.get(owner.currentListener);
		
		for (final Object transition : transitions) {
			if (transition == this) {
				owner.priceView.setVisibility(View.INVISIBLE);
				owner.titleView.setVisibility(View.VISIBLE);
				ViewCompat.setAlpha(owner.titleView, alpha);
				String.format("titleView.Alpha =%f", alpha);
				owner.currentListener = this;
			}
		}
	}
}

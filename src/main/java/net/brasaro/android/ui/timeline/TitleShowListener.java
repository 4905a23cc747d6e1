/*
 * Makes the timeline title fully opaque at once, with no animation, hides the price view and
 * becomes current. The transition table allows this step after a partial alpha fade, after the
 * price was shown, or before any step. It is not allowed straight after itself or after a fade-in.
 */
package net.brasaro.android.ui.timeline;

import android.view.View;

import java.util.Set;

import net.brasaro.android.api.delegates.Action0;

import unnamed.ViewCompat;

final class TitleShowListener implements Action0 {
	private TitleVisibilityController owner;

	TitleShowListener(final TitleVisibilityController owner) {
		this.owner = owner;
	}
	
	@Override
	public final void call() {
		final Set<Object> transitions = owner.transitions.get(owner.currentListener);
		
		for (final Object transition : transitions) {
			if (transition == this) {
				owner.priceView.setVisibility(View.INVISIBLE);
				owner.titleView.setVisibility(View.VISIBLE);
				ViewCompat.setAlpha(owner.titleView, 1);
				owner.currentListener = this;
			}
		}
	}
}

/*
 * Brings the timeline title back with an animation after the price has covered it. The transition
 * table allows this step only from the price-shown state or before any step has run. When allowed,
 * it shows the title, resets its alpha and animates alpha and vertical scale back to 1, then
 * becomes current.
 */
package net.brasaro.android.ui.timeline;

import android.view.View;

import java.util.Set;

import net.brasaro.android.api.delegates.Action0;

import unnamed.ViewCompat;
import unnamed.ViewAnimationBuilder;

final class TitleFadeInListener implements Action0 {
	private TitleVisibilityController owner;
	
	TitleFadeInListener(final TitleVisibilityController owner) {
		this.owner = owner;
	}
	
	@Override
	public final void call() {
		final Set<Object> transitions = owner.transitions.get(owner.currentListener);
		
		for (final Object transition : transitions) {
			if (transition == this) {
				owner.priceView.setVisibility(View.INVISIBLE);
				owner.titleView.setVisibility(View.VISIBLE);
				// Starts from alpha 0 and fades in while scaleY returns to 1, over 250 ms.
				ViewCompat.setAlpha(owner.titleView, 0);

				ViewAnimationBuilder.getInstance(owner.titleView).scaleY(1).alpha(1).setDuration(250);
				owner.currentListener = this;
			}
		}
	}
}

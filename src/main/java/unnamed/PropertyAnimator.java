/*
 * Wraps one ObjectAnimator on a float property. create builds it, and seekTo moves it to a play
 * time and returns this so calls can chain.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Animates one float property of a view (e.g. "translationX") through the given values.
 */
public final class PropertyAnimator extends ObservableAnimator {

    private final ObjectAnimator animator;

    private PropertyAnimator(ObjectAnimator animator) {
        this.animator = animator;
    }

    public static PropertyAnimator create(View target, String property, float[] values) {
        return new PropertyAnimator(ObjectAnimator.ofFloat(target, property, values));
    }

    /**
     * Package-private, so code outside this package cannot reach the wrapped animator.
     */
    final Animator getAnimator() {
        return animator;
    }

    @Override
    public final ObservableAnimator seekTo(long seekTimeMillis) {
        // Moves the wrapped animation to this many milliseconds from its start.
        animator.setCurrentPlayTime(seekTimeMillis);
        return this;
    }
}

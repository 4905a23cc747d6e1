/*
 * Wraps the platform AnimatorSet so that the inherited ObservableAnimator listeners hear the whole
 * set's events. The constructor registers a single platform listener that forwards start, end,
 * cancel and repeat to a copy of the listener list. Callers hand PropertyAnimators to
 * playTogether, may set a duration, then call start; seekTo jumps the set to a given play time.
 */
package unnamed;

import android.animation.Animator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Plays property animations together and tells its listeners when the whole set starts, ends, is
 * cancelled or repeats.
 */
public final class AnimatorSet extends ObservableAnimator {

    private final android.animation.AnimatorSet set = new android.animation.AnimatorSet();

    public AnimatorSet() {
        // Registered once in the constructor, before any start, so no event of the set is missed.
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                for (Listener listener : currentListeners()) {
                    listener.onStart(AnimatorSet.this);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                for (Listener listener : currentListeners()) {
                    listener.onEnd(AnimatorSet.this);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                for (Listener listener : currentListeners()) {
                    listener.onCancel(AnimatorSet.this);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                for (Listener listener : currentListeners()) {
                    listener.onRepeat(AnimatorSet.this);
                }
            }
        });
    }

    public final void playTogether(Collection<? extends ObservableAnimator> animators) {
        List<Animator> items = new ArrayList<Animator>(animators.size());
        for (ObservableAnimator animator : animators) {
            // Every animator must be a PropertyAnimator; any other type throws ClassCastException
            // before the platform set is changed, because items is passed to it only after the
            // loop.
            items.add(((PropertyAnimator) animator).getAnimator());
        }
        set.playTogether(items);
    }

    public final void setDuration(int durationMillis) {
        set.setDuration(durationMillis);
    }

    public final void start() {
        set.start();
    }

    @Override
    public final ObservableAnimator seekTo(long seekTimeMillis) {
        set.setCurrentPlayTime(seekTimeMillis);
        return this;
    }

    /**
     * Iterates over a copy, so a listener that adds or removes listeners during its callback does
     * not disturb the loop; a null list gives an empty copy and no calls.
     */
    private List<Listener> currentListeners() {
        return listeners == null ? new ArrayList<Listener>() : new ArrayList<Listener>(listeners);
    }
}

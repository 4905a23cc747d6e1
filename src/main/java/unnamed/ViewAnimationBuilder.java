package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Animates a view's properties towards the given values. The animation starts by itself on the
 * next frame, or at once with start().
 */
public final class ViewAnimationBuilder {

    private final ViewPropertyAnimator animator;

    private ViewAnimationBuilder(View view) {
        animator = view.animate();
        // The platform keeps one animator per view; a new builder starts without an old listener.
        animator.setListener(null);
    }

    public static ViewAnimationBuilder getInstance(View view) {
        return new ViewAnimationBuilder(view);
    }

    public ViewAnimationBuilder alpha(float value) {
        animator.alpha(value);
        return this;
    }

    public ViewAnimationBuilder translationX(float value) {
        animator.translationX(value);
        return this;
    }

    public ViewAnimationBuilder translationY(float value) {
        animator.translationY(value);
        return this;
    }

    public ViewAnimationBuilder scaleX(float value) {
        animator.scaleX(value);
        return this;
    }

    public ViewAnimationBuilder scaleY(float value) {
        animator.scaleY(value);
        return this;
    }

    public ViewAnimationBuilder setDuration(long durationMillis) {
        animator.setDuration(durationMillis);
        return this;
    }

    public ViewAnimationBuilder setListener(final ObservableAnimator.Listener listener) {
        animator.setListener(listener == null ? null : new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onStart(new RunningAnimation(animation));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onEnd(new RunningAnimation(animation));
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onCancel(new RunningAnimation(animation));
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.onRepeat(new RunningAnimation(animation));
            }
        });
        return this;
    }

    public void start() {
        animator.start();
    }

    public void cancel() {
        animator.cancel();
    }

    /**
     * The platform animation behind a listener call.
     */
    private static final class RunningAnimation extends ObservableAnimator {
        private final Animator animation;

        RunningAnimation(Animator animation) {
            this.animation = animation;
        }

        @Override
        public ObservableAnimator seekTo(long seekTimeMillis) {
            if (animation instanceof ValueAnimator) {
                ((ValueAnimator) animation).setCurrentPlayTime(seekTimeMillis);
            }
            return this;
        }
    }
}

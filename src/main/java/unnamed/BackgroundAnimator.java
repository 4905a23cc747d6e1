/*
 * Fades a view's background from one colour to another: each animator interpolates two ARGB ints
 * with ArgbEvaluator and sets a solid background colour on every frame. When the animation ends,
 * it puts back the Drawable the view had when the animator was built, then runs an optional task.
 * animateAll builds one animator per view and starts them together in an AnimatorSet. A static
 * counter shared by all instances numbers each animator's listener.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import com.solvito.util.Logger;

import net.brasaro.android.R;

/**
 * Animates the background colour of views from a start colour to an end colour.
 */
public class BackgroundAnimator {

    private static final String LOG_TAG = Logger.buildTag("flightsapp", BackgroundAnimator.class);

    private final int startColor;
    private final int endColor;
    private final Runnable endTask;
    private final int duration;

    /**
     * Static, so it is shared by every instance; each new lifecycle listener takes the next value
     * as its id, starting at 1.
     */
    private static int animationCount = 0;

    /**
     * A highlight in the app's highlight colours; endTask (may be null) runs when it ends.
     */
    public static BackgroundAnimator create(Resources resources, Runnable endTask) {
        // Both colours come from the app's colour resources, and the duration comes from the
        // platform's long animation time in milliseconds.
        return new BackgroundAnimator(resources.getColor(R.color.highlight_start), resources.getColor(R.color.highlight_end), endTask,
                resources.getInteger(android.R.integer.config_longAnimTime));
    }

    public static BackgroundAnimator create(Resources resources) {
        // With no end task, the background is only restored when the fade ends.
        return create(resources, null);
    }

    public BackgroundAnimator(int startColor, int endColor, Runnable endTask, int duration) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.endTask = endTask;
        this.duration = duration;
    }

    public final void animate(View target) {
        String message = "Animating " + target.getClass();

        // The current background is captured before the start so that onAnimationEnd can restore
        // it after the solid colours replace it.
        ValueAnimator animator = createAnimator(target, target.getBackground());
        animator.start();
    }

    public final void animateAll(View... targets) {
        // Each view gets its own animator, holding its own captured background.
        List<Animator> animators = new ArrayList<Animator>();

        for (View v : targets) {
            Animator animator = createAnimator(v, v.getBackground());
            animators.add(animator);
        }

        AnimatorSet set = new AnimatorSet();
        // playTogether starts every fade at once with the same duration; an empty targets array
        // gives an empty set.
        set.playTogether(animators);
        set.start();
    }

    private ValueAnimator createAnimator(final View backgroundView, final Drawable bg) {
        // The colours are boxed to Integer for ofObject, so each frame's animated value comes back
        // as a boxed ARGB Integer.
        final ValueAnimator colorAnimation = ValueAnimator.ofObject(
                new ArgbEvaluator(), new Object[]{startColor, endColor});
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public final void onAnimationUpdate(ValueAnimator animator) {
                String message = animationCount + ": Animation Update";
                // Each frame replaces the background with a solid colour, which discards the
                // original drawable until the end listener restores it.
                backgroundView.setBackgroundColor((Integer) animator.getAnimatedValue());
            }

        });
        colorAnimation.addListener(new Animator.AnimatorListener() {

            // Assigned when the listener is built, so ids follow the order of animator creation,
            // not the order of starting.
            private int id = ++animationCount;

            @Override
            public final void onAnimationStart(Animator animator) {
                String message = this.id + ": Animation Start";
            }

            @Override
            public final void onAnimationEnd(Animator animator) {
                String message = this.id + ": Animation End";
                // Restores the drawable captured in createAnimator; if the view had none, this
                // leaves it with no background.
                backgroundView.setBackgroundDrawable(bg);

                if (endTask != null) {
                    // Runs after the background is restored, so the task sees the view as it was
                    // before the fade.
                    endTask.run();
                    String taskMessage = this.id + ": Animation End Task Run";
                }
            }

            @Override
            public final void onAnimationCancel(Animator animator) {
                // On cancel, the view is set to the solid start colour rather than to the captured
                // drawable.
                backgroundView.setBackgroundColor(startColor);
                String message = this.id + ": Animation Cancel";
            }

            @Override
            public final void onAnimationRepeat(Animator animator) {
                String message = this.id + ": Animation Repeat";
            }
        });

        colorAnimation.setupStartValues();
        colorAnimation.setupEndValues();
        // The duration is in milliseconds, as taken from config_longAnimTime by create.
        colorAnimation.setDuration(duration);

        return colorAnimation;
    }
}

package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import com.solvito.util.Logger;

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
     * Shared across all instances and not synchronized. It is used only to number the messages.
     */
    private static int animationCount = 0;

    public BackgroundAnimator(int startColor, int endColor, Runnable endTask, int duration) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.endTask = endTask;
        this.duration = duration;
    }

    /**
     * Starts a single animation. animateAll groups several animations and starts them together.
     */
    public final void animate(View target) {
        String message = "Animating " + target.getClass();

        dh animator = createAnimator(target, target.getBackground());
        animator.a();
    }

    public final void animateAll(View... targets) {
        List<ke> animators = new ArrayList<ke>();

        for (View v : targets) {
            ke animator = createAnimator(v, v.getBackground());
            animators.add(animator);
        }

        cf set = new cf();
        set.a(animators);
        set.a();
    }

    private dh createAnimator(final View backgroundView, final Drawable bg) {
        final dh colorAnimation = dh.a(
                new bk(), new Object[]{startColor, endColor});
        colorAnimation.a(new dh.a() {

            @Override
            public final void a(dh animator) {
                String message = animationCount + ": Animation Update";
                // Each update paints the current interpolated colour over the background.
                backgroundView.setBackgroundColor((Integer) animator.e());
            }

        });
        colorAnimation.a(new ke.a() {

            // The id is taken when the listener is created, not when the animation starts.
            private int id = ++animationCount;

            @Override
            public final void b(ke animator) {
                String message = this.id + ": Animation Start";
            }

            @Override
            public final void a(ke animator) {
                String message = this.id + ": Animation End";
                // The drawable captured before animating is restored, so the end colour does not
                // persist. The end task runs after the restore.
                backgroundView.setBackgroundDrawable(bg);

                if (endTask != null) {
                    endTask.run();
                    String taskMessage = this.id + ": Animation End Task Run";
                }
            }

            @Override
            public final void c(ke animator) {
                // Cancelling leaves the start colour in place rather than the original drawable.
                backgroundView.setBackgroundColor(startColor);
                String message = this.id + ": Animation Cancel";
            }

            @Override
            public final void d(ke animator) {
                String message = this.id + ": Animation Repeat";
            }
        });

        colorAnimation.f();
        colorAnimation.g();
        colorAnimation.a_5(duration);

        return colorAnimation;
    }
}

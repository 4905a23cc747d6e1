/*
 * Progress indicator that slides a plane view across the bar over a nominal 30 seconds and tells a
 * Refreshable when the move or exit animation ends on its own. Progress comes from
 * animationStartTime rather than from the animation, so a restored start time lets startWithCycle
 * resume part-way. While carriers are set, one background thread runs updateTask every 1.5 s;
 * stop, the end of either animation and detaching shut it down. Saved state keeps the carrier list
 * and start time only while the move animation runs.
 */
package net.brasaro.android.ui;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvito.util.Logger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.brasaro.android.R;

public class ProgressBar extends FrameLayout {
    private static final String LOG = Logger.buildTag("Skyscanner", ProgressBar.class);
    private View planeView;
    TextView carrierView;
    private Animation moveAnimation;
    private Animation exitAnimation;
    /**
     * True between the move animation's start and end; decides what gets saved.
     */
    private boolean isLoading = false;
    private boolean isExiting = false;
    private long animationStartTime = 0;
    /**
     * Set only inside clearAnimations, so an end reported then skips refresh.
     */
    private boolean clearing = false;
    List<String> carriers = new ArrayList<String>();
    List<String> shownCarriers = new ArrayList<String>();
    private Refreshable listener;
    private ScheduledThreadPoolExecutor updateExecutor;
    /**
     * Runs on the executor thread every 1.5 s.
     */
    private Runnable updateTask = new ProgressBarStarter(this);
    Runnable pendingTask = new ProgressUpdater(this);

    // first carrier not shown yet; starts a new round when all have been shown
    static String nextCarrier(final ProgressBar bar) {
        // Does not record the result as shown. Example: carriers A and B with A shown give B; with
        // both shown, the shown list is cleared and A returned; no carriers give an empty string.
        List<String> remaining = new ArrayList<String>(bar.carriers);
        remaining.removeAll(bar.shownCarriers);
        if (remaining.size() == 0) {
            remaining = new ArrayList<String>(bar.carriers);
            bar.shownCarriers.clear();
        }
        return remaining.size() == 0 ? "" : remaining.get(0);
    }

    public ProgressBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public ProgressBar(final Context context) {
        super(context);

        initViews();
    }

    private void initViews() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.progress_bar, this, true);

        // get views
        planeView = findViewById(R.id.plane_progress_indicator);
        carrierView = (TextView) findViewById(R.id.progress_bar_carrier);

        // customise
        setBackgroundColor(getResources().getColor(R.color.progress_bar_background));
    }

    private Animation buildMoveAnimation() {
        // Continues from the current progress: at 0.25 the plane starts 0.75 of its own width left
        // of its place and runs for 22500 ms to 0.1 of its width right.
        final float startX = getProgress();
        moveAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, startX - 1,
                TranslateAnimation.RELATIVE_TO_SELF, 0.1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        moveAnimation.setDuration((int) (30000.0F * (1 - startX)));
        moveAnimation.setInterpolator(new LinearInterpolator());
        moveAnimation.setFillAfter(true);

        final ProgressBar progressbar = this;

        final Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
                // Only the first start sets the clock; start() resets it to 0 and startWithCycle
                // keeps it, so a restored time carries on.
                if (progressbar.animationStartTime == 0) {
                    progressbar.animationStartTime = SystemClock.uptimeMillis();
                }

                isLoading = true;
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                isLoading = false;
                shutdownScheduler();

                // refresh runs only for an end not caused by clearAnimations.
                if (!clearing && progressbar.listener != null) {
                    progressbar.listener.refresh();
                }
            }
        };

        moveAnimation.setAnimationListener(listener);

        return moveAnimation;
    }

    public final void start() {
        // Resetting the clock makes getProgress 0, so the plane starts a full width left.
        animationStartTime = 0;
        moveAnimation = buildMoveAnimation();
        planeView.startAnimation(moveAnimation);
    }

    public final void startWithCycle() {
        // Keeps any earlier start time and also starts the carrier updates.
        moveAnimation = buildMoveAnimation();
        planeView.startAnimation(moveAnimation);
        scheduleCarrierUpdates();
    }

    private void clearAnimations() {
        clearing = true;
        planeView.clearAnimation();
        clearing = false;
    }

    public final void startExit() {
        clearAnimations();

        // start from the current position
        final float startX = getProgress() - 1;

        exitAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, startX,
                TranslateAnimation.RELATIVE_TO_SELF, 0.1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        // Fixed 1.6 s whatever the distance left.
        exitAnimation.setDuration(1600);
        exitAnimation.setInterpolator(new LinearInterpolator());
        exitAnimation.setFillAfter(true);

        final ProgressBar progressbar = this;

        final Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(final Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                isExiting = false;
                shutdownScheduler();

                if (!clearing && progressbar.listener != null) {
                    progressbar.listener.refresh();
                }
            }

            @Override
            public void onAnimationStart(final Animation animation) {
                animationStartTime = SystemClock.uptimeMillis();
                isExiting = true;
            }
        };
        exitAnimation.setAnimationListener(listener);

        planeView.startAnimation(exitAnimation);
    }

    private float getProgress() {
        // 0 means not started.
        if (animationStartTime == 0) {
            return 0;
        }

        // elapsed fraction of the 30 second run
        float fSpeed = ((float) SystemClock.uptimeMillis() - animationStartTime) / 30000.0F;

        // add small extra delta
        fSpeed *= 1.1f;

        // cap at the end position
        if (fSpeed > 1) {
            return 1;
        }

        // Example: 15 s in gives 0.5 × 1.1 = 0.55; the cap is reached after about 27.3 s.
        return fSpeed;
    }

    public final boolean isInProgress() {
        final float progress = getProgress();
        // Strictly between, so both not started and finished count as idle.
        return (progress > 0 && progress < 1);
    }

    public final void stop() {
        clearAnimations();
        shutdownScheduler();
    }

    private void scheduleCarrierUpdates() {
        // Creates the executor only if none exists, so repeated calls add no tasks.
        if (updateExecutor == null) {
            updateExecutor = new ScheduledThreadPoolExecutor(1);
            // Both policies drop pending and periodic work once shut down.
            updateExecutor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
            updateExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);

            // The first run is immediate, then each next run comes 1.5 s after the previous one
            // ends.
            updateExecutor.scheduleWithFixedDelay(updateTask, 0, 1500, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * shutdownNow interrupts the running task; clearing the field lets the next schedule build a
     * new executor.
     */
    final void shutdownScheduler() {
        if (updateExecutor != null && !updateExecutor.isShutdown()) {
            updateExecutor.shutdownNow();
            updateExecutor = null;
        }
    }

    public void setCarriers(final Set<String> carriers) {
        // Copies the set in its iteration order and starts updates if they are not already
        // running.
        this.carriers = new LinkedList<String>(carriers);
        scheduleCarrierUpdates();
    }

    public void setListener(final Refreshable listener) {
        this.listener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animation and the background thread when the view leaves the window.
        stop();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();

        final SavedState ss = new SavedState(superState);

        // Only a running move animation is saved; otherwise an empty list and time 0 are stored.
        if (this.isLoading) {
            // copy carriers
            ss.savedCarriers = new ArrayList<String>(carriers);
            ss.savedTime = this.animationStartTime;
        } else {
            ss.savedCarriers = new ArrayList<String>();
            ss.savedTime = 0;
        }

        return ss;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        final SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());

        // Replaces carriers outright, with an empty list when nothing was saved; the animation is
        // not restarted here.
        carriers = ss.savedCarriers;
        animationStartTime = ss.savedTime;
    }

    public static class SavedState extends BaseSavedState {
        long savedTime = 0;
        ArrayList<String> savedCarriers;

        /**
         * Reads in the same order writeToParcel writes: the time, then the list.
         */
        SavedState(final Parcel in) {
            super(in);
            savedTime = in.readLong();
            savedCarriers = (ArrayList<String>) in.readSerializable();
        }

        SavedState(final Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(final Parcel out, final int flags) {
            super.writeToParcel(out, flags);
            out.writeLong(savedTime);
            out.writeSerializable(savedCarriers);
        }

        public static final Parcelable.Creator CREATOR = new ProgressBarSavedStateCreator();
    }
}

/*
 * Tries ad providers one after another until one loads. Slots sit on a stack, so start shows the
 * most recently added first. Each slot's ad view is measured, covered with a click-logging overlay
 * and given to its container, with a spinner displayed meanwhile for enabled providers. Providers
 * report back through onAdLoaded, which reveals the container, or onAdFailed, which hides it and
 * moves on; both post those view changes to the UI thread.
 */
package net.brasaro.android.ads;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

import net.brasaro.android.analytics.AnalyticsLogger;
import net.brasaro.android.analytics.UserContext;

import unnamed.DisplayUtils;

final class AdSequenceRunner implements AdChain, AdProviderListener {
    private final Activity activity;
    /**
     * After add(A), add(B), add(C), start tries C, then B, then A.
     */
    private final Stack<AdSlot> pendingSlots = new Stack<AdSlot>();
    private AdSlot currentSlot;
    /**
     * One entry per request; onAdFailed removes the oldest to log the failed size.
     */
    private final Queue<PendingAdRequest> shownRequests = new LinkedList<PendingAdRequest>();
    private ProgressBar loadingSpinner;
    private final int spinnerSizeDp = 25;
    final UserContext userContext;

    public AdSequenceRunner(Activity activity, UserContext context) {
        this.activity = activity;
        userContext = context;
    }

    public AdChain add(AdSlot slot) {
        slot.ad.setListener(this);
        pendingSlots.push(slot);
        return this;
    }

    public void start() {
        showNextSlot();
    }

    private void showNextSlot() {
        // An empty stack leaves currentSlot null and shows nothing more.
        currentSlot = !pendingSlots.empty()
            ? pendingSlots.pop() : null;
        final AdSlot slot = currentSlot;

        if (slot != null) {
            AdSize size = slot.container.measure(DisplayUtils.getDisplayMetrics(activity));

            AnalyticsLogger.logEvent(UserContext.getCategory(userContext), "AdRequest",
                slot.ad.getName() + "_" + size.width + "_" + size.height);

            final PendingAdRequest pendingRequest = new PendingAdRequest(size);
            shownRequests.add(pendingRequest);

            View adView;
            try {
                // A view that cannot be built counts as a failure, and the next slot is tried.
                adView = slot.ad.createView(size);
            } catch (FailedToCreateAdView ex) {
                onAdFailed(slot.ad);
                return;
            }

            final String hitName = slot.ad.getName();
            // Added after the ad with the same params, it sits on top and gets touches first. It
            // logs a click on each finger lift and forwards every event to the ad.
            final View interceptor = new View(activity);
            interceptor.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        AnalyticsLogger.logEvent(UserContext.getCategory(userContext), "AdClick", hitName);
                    }
                    return adView.dispatchTouchEvent(motionEvent);
                }
            });

            ViewGroup viewContainer = new FrameLayout(activity);
            FrameLayout.LayoutParams adParams =
                new FrameLayout.LayoutParams(DisplayUtils.dpToPx(size.width, activity), DisplayUtils.dpToPx(size.height, activity), Gravity.CENTER);
            viewContainer.addView(adView, adParams);
            viewContainer.addView(interceptor, adParams);

            slot.container.setAdView(viewContainer);

            // Enabled providers show a 25 dp spinner through display until they load; a disabled
            // one, like FallbackAdProvider, is shown at once.
            if (slot.ad.isEnabled()) {
                FrameLayout spinnerContainer = new FrameLayout(activity);
                loadingSpinner = new ProgressBar(activity);
                loadingSpinner.setIndeterminate(true);

                FrameLayout.LayoutParams spinnerParams =
                    new FrameLayout.LayoutParams(DisplayUtils.dpToPx(spinnerSizeDp, activity), DisplayUtils.dpToPx(spinnerSizeDp, activity), Gravity.CENTER);

                spinnerContainer.addView(loadingSpinner, spinnerParams);

                spinnerContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.LEFT));
                slot.container.display(spinnerContainer);
            } else {
                slot.container.show();
            }
        }
    }


    /**
     * Posts a load of the current slot's provider to the UI thread; when no slot is current
     * nothing happens.
     */
    public void stop() {
        if (currentSlot != null) {
            final AdSequenceRunner runnable = this;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    runnable.currentSlot.ad.load();
                }
            });
        }
    }

    public boolean isActive() {
        return true;
    }

    public void onAdFailed(AdProvider sourceAd) {
        // With no pending request queued, only the failure log is skipped.
        PendingAdRequest shown = shownRequests.poll();
        if (shown != null) {
            AnalyticsLogger.logEvent(UserContext.getCategory(userContext), "AdFailure", sourceAd.getName() + "_" + shown.size.width + "_" + shown.size.height);
        }
        final AdSequenceRunner runnable = this;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Hiding first clears the failed slot before the next one is shown.
                runnable.currentSlot.container.hide();
                runnable.showNextSlot();
            }
        });
    }

    public void onAdLoaded(AdProvider sourceAd) {
        // Hides the spinner made for an enabled provider before the container reveals the ad.
        if (sourceAd.isEnabled() && loadingSpinner != null) {
            loadingSpinner.setVisibility(View.GONE);
        }
        final AdSequenceRunner runnable = this;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                runnable.currentSlot.container.show();
            }
        });
    }

    private final class PendingAdRequest {
        public final AdSize size;

        public PendingAdRequest(AdSize size) {
            this.size = size;
        }
    }
}

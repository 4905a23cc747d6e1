package net.brasaro.android.ui.multiwindow;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.solvito.util.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import unnamed.AnimatorSet;
import unnamed.ObservableAnimator;
import unnamed.PropertyAnimator;

/**
 * Animates the remaining children of the scroll view's LinearLayout into place after one is
 * removed.
 */
public class WindowListAnimator {

    private static final String tag = Logger.buildTag("skyscanner", WindowListAnimator.class);

    private final HorizontalScrollView scrollView;
    final LinearLayout container;
    final Map<View, ChildInfo> viewInfos;

    /**
     * The first child must be a LinearLayout that is already laid out. getLeft is 0 before layout,
     * so the recorded oldLeft values would be wrong.
     */
    public WindowListAnimator(HorizontalScrollView scrollView) {
        this.scrollView = scrollView;
        View containerTest = scrollView.getChildAt(0);

        assert containerTest instanceof LinearLayout;
        container = (LinearLayout) containerTest;

        // Index and oldLeft are recorded once here and are never refreshed after later removals.
        viewInfos = buildChildMap();
    }

    private Map<View, ChildInfo> buildChildMap() {
        Map<View, ChildInfo> infos = new HashMap<View, ChildInfo>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            infos.put(view, new ChildInfo(view, view.getLeft(), i));
        }
        return infos;
    }

    static boolean hasIndexOne(ChildInfo info) {
        return info.index == 1;
    }

    static final class ChildInfo {

        public final View view;
        public final int oldLeft;
        public int newLeft;
        public final int index;

        public ChildInfo(View view, int left, int index) {

            this.view = view;
            this.oldLeft = left;
            this.index = index;
        }
    }

    /**
     * viewToBeRemoved must be a child recorded at construction. Index 1: views that shifted slide
     * from their old spot. Any other index: scroll back one width and slide in the views whose
     * left didn't change.
     */
    public final void animateRemoval(View viewToBeRemoved, final ObservableAnimator.Listener completionListener) {

        //Pull out the view we want to remove from the container and the map
        final ChildInfo removed = viewInfos.remove(viewToBeRemoved);
        assert removed != null;

        if (!hasIndexOne(removed)) {
            // Example: scrollX 2000, removed width 1000 gives 1000. Views after the removed one
            // move left by 1000 in the layout, so their position on screen is unchanged. Views
            // before it now show 1000px further right.
            int endX = scrollView.getScrollX() - removed.view.getWidth();
            scrollView.scrollTo(endX, 0);
        }

        //Now remove the child from the container
        container.removeView(removed.view);

        //Now we need to wait for the layout to do its thing
        final ViewTreeObserver.OnPreDrawListener onPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            // Runs after the removal has been laid out, so getLeft returns the new positions.
            @Override
            public final boolean onPreDraw() {
                //Only run once
                WindowListAnimator.this.container.getViewTreeObserver().removeOnPreDrawListener(this);

                //Now we build a set that contains the translation animation required to bring the views into the right place.
                HashSet<ObservableAnimator> animatorHashSet = new HashSet<ObservableAnimator>();

                //Now loop over all of the children, noting the current position.
                for (View view : viewInfos.keySet()) {
                    ChildInfo childInfo = viewInfos.get(view);

                    childInfo.newLeft = childInfo.view.getLeft();

                    PropertyAnimator translation;

                    if (hasIndexOne(removed)) {
                        //Work out if the view moved
                        if (childInfo.oldLeft != childInfo.newLeft) {

                            //It's moved, so animate it from its old position (oldLeft - newLeft) to its new one.
                            translation = PropertyAnimator.create(childInfo.view, "translationX", new float[]{childInfo.oldLeft - childInfo.newLeft, 0});

                            String.format("right animation for index=%d from %d to %d", childInfo.index, childInfo.oldLeft, childInfo.newLeft);
                        } else {
                            //It hasn't moved, so we don't need to animate it.
                            translation = null;
                        }
                    } else {
                        //Views that kept their position slide in from one view width to the left
                        if (childInfo.oldLeft == childInfo.newLeft) {
                            // Cancels the shift that the scroll change causes on screen. The
                            // offset uses this child's own width.
                            translation = PropertyAnimator.create(childInfo.view, "translationX", new float[]{-childInfo.view.getWidth(), 0});
                            String.format("left animation for index=%d from %d to %d", childInfo.index, childInfo.oldLeft, childInfo.oldLeft);
                        } else {
                            translation = null;
                        }
                    }

                    if (translation != null) {
                        animatorHashSet.add(translation);
                    }
                }

                //Now we can execute the animation
                AnimatorSet set = new AnimatorSet();
                set.playTogether(animatorHashSet);
                // All translations run together for 300 ms, then completionListener is notified.
                set.setDuration(300);
                set.addListener(completionListener);
                set.start();

                //If you return false, it doesn't draw anything...
                return false;
            }
        };

        container.getViewTreeObserver().addOnPreDrawListener(onPreDrawListener);
    }
}

/*
 * Runs one highlight pass over a list row, using state held on a ListHighlightAnimator. It swaps
 * the row's background for the transition drawable, plays the transition forwards or backwards,
 * and posts a restore step after the same duration. That step puts the old background back, ends
 * the animation and notifies the listener; a missing row skips straight to ending and notifying.
 */
package com.solvito.android.ui;

import android.view.View;

final class HighlightRunnable implements Runnable {

    final ListHighlightAnimator animator;

    HighlightRunnable(ListHighlightAnimator proxy) {
        this.animator = proxy;
    }

    @Override
    public final void run() {
        if(animator.state.recomputeIndex) {
            animator.state.childIndex = animator.findChildIndex();
        }

        Runnable onTransitionComplete = null;
        // childIndex is an index among the list's current child views, not an adapter position.
        final View child = animator.state.listView.getChildAt(animator.state.childIndex);


        if(child == null) {
            animator.finishAnimation();

            if(animator.state.listener != null) {
                animator.state.listener.onFinished();
            }

        } else {
            // Saved before the swap so the delayed step can restore it.
            animator.state.previousBackground = child.getBackground();
            
            child.setBackgroundDrawable(animator.state.transition);

            switch(animator.state.direction) {
            case forwards:
                animator.state.transition.startTransition(animator.state.duration);
                break;

            case backwards:
                animator.state.transition.reverseTransition(animator.state.duration);
                break;
            default:
                break;
            }

            onTransitionComplete = new Runnable() {
                @Override
                public void run() {

                    child.setBackgroundDrawable(animator.state.previousBackground);

                    animator.finishAnimation();

                    if(animator.state.listener != null) {
                        animator.state.listener.onFinished();
                    }
                }
            };

            animator.state.listView.postDelayed(onTransitionComplete, animator.state.duration);
        }

    }
}

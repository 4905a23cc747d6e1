package com.solvito.android.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ListView;

/**
 * Plays a highlight on one list row, for example the row a screen returns to: the row's
 * background is swapped for a transition drawable, which runs forwards or backwards, and the old
 * background is put back when it ends. Built with {@link Builder}; {@link #start()} runs it once.
 */
public final class ListHighlightAnimator {

    public enum TransitionDirection {
        forwards, backwards
    }

    public interface Listener {
        void onFinished();
    }

    /** What HighlightRunnable works on. */
    static final class State {
        ListView listView;
        int position;
        int childIndex;
        boolean recomputeIndex;
        Drawable previousBackground;
        TransitionDrawable transition;
        TransitionDirection direction;
        int duration;
        Listener listener;
    }

    final State state;
    private boolean started;
    private boolean finished;

    private ListHighlightAnimator(State state) {
        this.state = state;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isFinished() {
        return finished;
    }

    public ListHighlightAnimator setListener(Listener listener) {
        state.listener = listener;
        return this;
    }

    /**
     * Posts the highlight to the list; later calls do nothing.
     */
    public ListHighlightAnimator start() {
        if (!started) {
            started = true;
            state.listView.post(new HighlightRunnable(this));
        }
        return this;
    }

    /** The row's index among the list's visible children. */
    int findChildIndex() {
        return state.position - state.listView.getFirstVisiblePosition();
    }

    void finishAnimation() {
        finished = true;
    }

    public static final class Builder {
        private final State state = new State();

        public Builder(ListView listView, int position, TransitionDrawable transition) {
            state.listView = listView;
            state.position = position;
            state.transition = transition;
            state.direction = TransitionDirection.forwards;
            state.recomputeIndex = true;
            state.duration = listView.getResources().getInteger(android.R.integer.config_mediumAnimTime);
        }

        public Builder setTransitionDirection(TransitionDirection direction) {
            state.direction = direction;
            return this;
        }

        public ListHighlightAnimator build() {
            return new ListHighlightAnimator(state);
        }
    }
}

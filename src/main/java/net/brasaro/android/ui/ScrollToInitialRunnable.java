package net.brasaro.android.ui;

/**
 * Jumps without animation to the initial screenshot; the + 1 skips the leading padding view.
 */
final class ScrollToInitialRunnable implements Runnable {
	final PositionalScrollView scrollView;

	ScrollToInitialRunnable(PositionalScrollView positionalScrollView) {
		scrollView = positionalScrollView;
	}

	@Override
	public final void run() {
		// scroll needs to be nudged to trigger selected view change listeners
		scrollView.scrollToChildAnimated(scrollView.initialIndex + 1, new NudgeRunnable(this), true);
	}
}

/*
 * Animates the scroll view to its last container child. If the view is still enabled when the
 * animation ends, it opens a new window.
 */
package net.brasaro.android.ui;

final class ScrollToLastRunnable implements Runnable {
	final PositionalScrollView scrollView;

	ScrollToLastRunnable(PositionalScrollView pScrollView) {
		scrollView = pScrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollToChildAnimated(scrollView.container.getChildCount() - 1,
				new OpenWindowRunnable(this), false);
	}
}

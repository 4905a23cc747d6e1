/*
 * Moves the owner's scroll view one pixel right, which makes its scroll-change handling run again.
 */
package net.brasaro.android.ui;

final class NudgeRunnable implements Runnable {
	private ScrollToInitialRunnable owner;

	NudgeRunnable(ScrollToInitialRunnable scrollToInitialRunnable) {
		this.owner = scrollToInitialRunnable;
	}

	@Override
	public final void run() {
		owner.scrollView.scrollBy(1, 0);
	}
}

/*
 * Runs after the scroll to the last child ends. It asks the shared window stack to open a new
 * window, casting the scroll view's context to Activity.
 */
package net.brasaro.android.ui;

import android.app.Activity;

import unnamed.MultiWindowStack;

final class OpenWindowRunnable implements Runnable {
	private ScrollToLastRunnable owner;

	OpenWindowRunnable(ScrollToLastRunnable scrollToLastRunnable) {
		this.owner = scrollToLastRunnable;
	}

	@Override
	public final void run() {
		MultiWindowStack.getInstance().openNewWindow((Activity) owner.scrollView.getContext());
	}
}

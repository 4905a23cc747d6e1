/*
 * Click handler for a screenshot frame's close button. It passes its scroll view and bitmap to
 * PositionalScrollView.closeScreenshot, which drops that frame.
 */
package net.brasaro.android.ui;

import android.graphics.Bitmap;
import android.view.View;

final class CloseButtonListener implements View.OnClickListener {
	private PositionalScrollView scrollView;
	private Bitmap bitmap;

	CloseButtonListener(PositionalScrollView scrollView, Bitmap bitmap) {
		this.scrollView = scrollView;
		this.bitmap = bitmap;
	}

	@Override
	public final void onClick(final View v) {
		PositionalScrollView.closeScreenshot(scrollView, bitmap);
	}
}

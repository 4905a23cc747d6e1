package com.solvito.android.util.downloader;

import android.os.Handler;

import unnamed.DownloadListener;

/**
 * Immutable
 */
public final class Interest {
	/**
	 * The handler it should post to instead of notifying listener directly, if it exists
	 */
	public final Handler handler;

	/**
	 * The listener that is interested in this request
	 */
	public final DownloadListener listener;

	/**
	 * Constructor
	 * 
	 * @param handler
	 *            The Handler (optional)
	 * @param listener
	 *            The listener
	 */
	public Interest(final Handler handler, final DownloadListener listener) {
		// handler may be null, and then listeners are called on the download thread. There is no
		// equals override, so registration dedupes by instance.
		this.handler = handler;
		this.listener = listener;
	}
}

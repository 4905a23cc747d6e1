package com.solvito.android.util.downloader;

import java.util.List;

import unnamed.DownloadListener;

/**
 * Callback Registry interface
 */
public interface IRegisterCallbacks {

	/**
	 * Outcome of a register or unregister call, from which the caller decides whether to start or
	 * cancel a download. Only DOWNLOAD_REQUIRED asks for new work. The three removal values tell
	 * whether any listeners remain for the URL.
	 */
	public static enum Status {
		/**
		 * Need to start a new Download
		 */
		DOWNLOAD_REQUIRED,

		/**
		 * Removed the Callback but listeners for the URL still exist
		 */
		CALLBACK_REMOVED_LISTENERS_STILL_REMAIN,

		/**
		 * The Registration for this URL no longer has any listeners (i.e. removed the last
		 * listener)
		 */
		CALLBACK_REMOVED_NO_MORE_LISTENERS,

		/**
		 * Remove was called but the URL is no longer registered (maybe because the listeners
		 * have already been 'taken'?)
		 */
		CALLBACK_REMOVE_REQUEST_IGNORED_LISTENER_NOT_PRESENT,

		/**
		 * A listener was successfully registered
		 */
		CALLBACK_REGISTERED
	}

	/**
	 * Register an interest to any task requesting the URL. Register this Interest (which
	 * consists of a Handler and a DownloadListener). An Interest already registered for the
	 * URL is not added again.
	 * 
	 * @param url
	 *            The url
	 * @param interest
	 *            The interest
	 * @return The status (indicating what further action is required)
	 */
	public abstract Status registerListener(String url, Interest interest);

	/**
	 * Notify the Registry that the specified listener is no longer interested. Thread-safe
	 * 
	 * @param key
	 *            The cache key
	 * @param listener
	 *            The listener to remove
	 * @return The status (indicating what further action is required)
	 */
	public abstract Status unregisterListener(String key, DownloadListener listener);

	/**
	 * Atomically remove and return the list of Interests for the given Uri
	 * 
	 * @param key
	 *            The cache key
	 * @return The list of Interests for the following Uri
	 */
	public abstract List<Interest> takeListeners(String key);

}

package com.solvito.android.util.downloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.DownloadListener;

import com.solvito.util.Logger;

/**
 * Helper class used to mantain the various download callbacks available.
 */
class CallbackRegistry implements IRegisterCallbacks {

	private static final String TAG = Logger.buildTag("kkutils", CallbackRegistry.class);

	/**
	 * Map of the listeners registered to each url requested for download
	 */
	private final Map<String, List<Interest>> interests;

	/**
	 * Create a Registry
	 */
	CallbackRegistry() {
		// One list of Interests per URL. Keys are removed only by takeListeners.
		interests = new HashMap<String, List<Interest>>();
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.solvito.android.util.downloader.IRegisterCallbacks#registerListener(java.lang.String
	 * , com.solvito.android.util.downloader.Interest)
	 */
	@Override
	public synchronized final Status registerListener(final String url, final Interest interest) {
		/*
		 * Need to ensure that each Uri is only downloaded once at a time so we keep a map of
		 * Interests which we notify once downloaded here
		 */
		Status status = Status.CALLBACK_REGISTERED;
		// Only the first registration for a URL creates the list and reports DOWNLOAD_REQUIRED.
		// Later ones join that list, so one download serves all of them.
		List<Interest> registered = interests.get(url);
		if (registered == null) {
			registered = new ArrayList<Interest>();
			interests.put(url, registered);
			status = Status.DOWNLOAD_REQUIRED;
		}

		// Interest does not override equals, so only the very same instance counts as already
		// registered.
		if (!registered.contains(interest)) {
			registered.add(interest);
			String.format("%s -- Adding Interest (%d)", new Object[] { url, registered.size() });
		}

		return status;
	}

	/**
	 * Remove the listener from the list of interests.
	 * 
	 * @param key
	 *            The cache key
	 * @param listener
	 *            The listener to remove
	 * @return Status of this operation.
	 */
	@Override
	public synchronized final Status unregisterListener(final String key, final DownloadListener listener) {
		Status status = Status.CALLBACK_REMOVE_REQUEST_IGNORED_LISTENER_NOT_PRESENT;

		List<Interest> requests = interests.get(key);
		if (requests != null) {
			Interest interest = null;
			for (Interest i : requests) {
				// Matched by listener identity; the Handler is ignored and only the first Interest
				// with this listener is removed.
				if (i.listener == listener) {
					interest = i;
					break;
				}
			}

			if (interest != null) {
				status = Status.CALLBACK_REMOVED_LISTENERS_STILL_REMAIN;

				requests.remove(interest);
				if (requests.size() == 0) {
					status = Status.CALLBACK_REMOVED_NO_MORE_LISTENERS;
				}
			}
		}

		return status;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.solvito.android.util.downloader.IRegisterCallbacks#takeListeners(java.lang.String)
	 */
	@Override
	public synchronized final List<Interest> takeListeners(final String key) {
		/*
		 * Thread-safe atomic test and remove
		 */
		List<Interest> list = interests.remove(key);
		// Never returns null. An unknown or already-taken key gives an empty list, so a second
		// caller notifies nobody.
		if (list == null) {
			list = new ArrayList<Interest>();
		}
		return list;
	}

}

package com.solvito.android.util.downloader;

import android.net.Uri;
import android.os.Handler;

import com.solvito.android.storage.Cache;
import com.solvito.android.storage.CacheAccessError;
import com.solvito.android.util.downloader.IRegisterCallbacks.Status;
import com.solvito.util.IoUtils;
import com.solvito.util.Logger;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import unnamed.DownloadListener;
import unnamed.RequestInterceptor;

/**
 * Responsible for downloading content from the net, managing its insertion into the
 * cache, and notifying any listeners with its success (or failure).
 */
class Downloader implements IDownloader {

	private static final String TAG = Logger.buildTag("kkutils", Downloader.class);

	/**
	 * The executor
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(4);

	/**
	 * Map of the listeners registered to each url requested for download
	 */
	private final IRegisterCallbacks callbacks;

	/**
	 * Allow cancellation of Downloads
	 */
	private final Map<String, WeakReference<Future<?>>> futures = new HashMap<String, WeakReference<Future<?>>>();

	/**
	 * Create a downloader
	 * 
	 * @param callbackRegister
	 *            The callback registry
	 */
	Downloader(final IRegisterCallbacks callbackRegister) {
		callbacks = callbackRegister;
	}

	/**
	 * Add a reference to the Future so we can cancel it if necessary
	 * 
	 * @param key
	 *            The uri string
	 * @param future
	 *            The future to store
	 */
	private synchronized void putFuture(final String key, final Future<?> future) {
		// Held weakly so the map does not keep a Future alive; a cleared reference reads back as
		// null and no cancel happens.
		WeakReference<Future<?>> ref = new WeakReference<Future<?>>(future);
		futures.put(key, ref);
	}

	/**
	 * Cancel the Future which is referenced by Uri
	 * 
	 * @param key
	 *            The identifier
	 * @return true when the download had not started and will not run
	 */
	private synchronized boolean cancelFuture(final String key) {
		//- Cancel the Future reference by url
		final WeakReference<Future<?>> ref = futures.remove(key);
		final Future<?> future = ref != null ? ref.get() : null;
		// cancel(false) does not interrupt a download already running. It only stops a task
		// that has not started yet.
		return future != null && future.cancel(false);
	}

	@Override
	public final boolean unregisterListener(final Uri uri, final DownloadListener listener) {
		// Returns true only when the last listener left and the download was cancelled. Removing
		// one of several listeners leaves the download running.
		Status status = callbacks.unregisterListener(uri.toString(), listener);
		boolean success = false;

		if (Status.CALLBACK_REMOVED_NO_MORE_LISTENERS.equals(status)) {
			//- Remove the interest - can cancel the download now
			String.format("%s -- No more listeners registered - Cancelling Download",
					new Object[] { uri.toString() });

			if (cancelFuture(uri.toString())) {
				// The cancelled task never takes its listeners, so the emptied entry goes here and
				// the next registration downloads again.
				callbacks.takeListeners(uri.toString());
			}
			success = true;
		} else if (Status.CALLBACK_REMOVED_LISTENERS_STILL_REMAIN.equals(status)) {
			//- Only want to remove a listener - leave the download in
			String.format("%s -- Removed Listener - Leaving Download In Progress for Other Listeners",
					new Object[] { uri.toString() });
		} else if (Status.CALLBACK_REMOVE_REQUEST_IGNORED_LISTENER_NOT_PRESENT.equals(status)) {
			String.format("%s -- Remove Listener Called but no longer registered",
					new Object[] { uri.toString() });
		}

		return success;
	}

	@Override
	public final boolean registerListener(final Uri uri, final Interest interest) {
		Status status = callbacks.registerListener(uri.toString(), interest);
		// True only for the first registration for this URL, when the caller should call download.
		// Otherwise the listener joins the request already under way.
		boolean download = Status.DOWNLOAD_REQUIRED.equals(status);
		return download;
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void download(final Uri uri, final Cache cache, final RequestInterceptor interceptor) {
		// Runs on the four-thread pool, so at most four downloads run at once and the rest queue.
		final Future<?> future = executor.submit(new Runnable() {
			@Override
			public void run() {
				String url = uri.toString();
				String.format("%s -- Download Starting", new Object[] { url });

				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);

				// The interceptor sees the request before it is executed.
				interceptor.intercept(httpGet);

				// Stays -1 when execution throws before a status line is read. A failed cache
				// write also reports -1.
				int statusCode = -1;
				HttpEntity httpEntity = null;

				InputStream stream = null;
				try {
					HttpResponse httpResponse = HttpInstrumentation.execute(httpClient, httpGet);

					statusCode = httpResponse.getStatusLine().getStatusCode();

					if (statusCode == 200) {
						httpEntity = httpResponse.getEntity();
						if (httpEntity != null) {
							stream = httpEntity.getContent();
							// Listeners are taken only after the body is in the cache, so every
							// one of them reads from the cache rather than from the network
							// stream.
							if (cache.write(uri, stream)) {
								notifySuccess(callbacks.takeListeners(url), uri, cache);
							} else {
								notifyFailure(callbacks.takeListeners(url), -1, url);
							}
						}
					} else {
						notifyFailure(callbacks.takeListeners(url), statusCode, url);
					}
				} catch (Exception ex) {
					// Any exception, including one from the cache write, reports failure.
					// takeListeners gives an empty list if they were already taken, so nobody is
					// notified twice.
					notifyFailure(callbacks.takeListeners(url), statusCode, url);
				} finally {
					IoUtils.closeQuietly(stream);
					httpClient.getConnectionManager().shutdown();
				}
			}
		});

		// Stored under the URL string after submission. A later download for the same URL replaces
		// the entry.
		putFuture(uri.toString(), future);
	}

	/**
	 * Notify all listeners that we have succesfully downloaded their requested resource
	 * 
	 * @param interests
	 *            The interests
	 * @param uri
	 *            the uri
	 * @param cache
	 *            The disk cache used to store any downloaded images
	 */
	private void notifySuccess(final List<Interest> interests, final Uri uri, final Cache cache) {
		String.format("%s -- Download Complete, notifying (%d)",
				new Object[] { uri.toString(), interests.size() });

		// Interests with a Handler are notified on that Handler's thread. Those without one are
		// called on the download thread.
		for (final Interest i : interests) {
			final Handler h = i.handler;
			if (h != null) {
				h.post(new Runnable() {
					@Override
					public void run() {
						deliverDownload(i, uri, cache);
					}
				});
			} else {
				deliverDownload(i, uri, cache);
			}
		}
	}

	private static void deliverDownload(Interest interest, Uri uri, Cache cache) {
		InputStream inputStream = null;
		try {
			// Each listener gets its own stream opened from the cache, closed as soon as onSuccess
			// returns, so it must be read inside the callback.
			inputStream = cache.open(uri);
			interest.listener.onSuccess(inputStream);
		} catch (CacheAccessError ex) {
			// A cache read error is reported as -1, the same code as a failed cache write.
			interest.listener.onFailure(-1);
		} finally {
			IoUtils.closeQuietly(inputStream);
		}
	}

	/**
	 * Notify all listeners that the download failed (i.e. http response code != 200)
	 * 
	 * @param interests
	 *            The interests
	 * @param code
	 *            The code resulting from the download
	 * @param uri
	 *            the uri
	 */
	private void notifyFailure(final List<Interest> interests, final int code, final String uri) {
		String.format("%s -- Download Failed, notifying (%d)", new Object[] { uri, interests.size() });

		for (final Interest i : interests) {
			final Handler h = i.handler;
			if (h != null) {
				h.post(new Runnable() {
					@Override
					public void run() {
						i.listener.onFailure(code);
					}
				});
			} else {
				i.listener.onFailure(code);
			}
		}
	}
}

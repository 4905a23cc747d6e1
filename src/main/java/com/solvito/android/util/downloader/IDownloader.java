package com.solvito.android.util.downloader;

import android.net.Uri;

import com.solvito.android.storage.Cache;

import unnamed.DownloadListener;
import unnamed.RequestInterceptor;

/**
 * Responsible for cancelling/registering Listeners and downloading file resources
 */
public interface IDownloader {

	/**
	 * Registers a Listener with this Downloader
	 * 
	 * @param uri
	 *            The uri to register with this downloader
	 * @param interest
	 *            The listener that is interested in this URL
	 * @return true if a download request for the URL is required, false if the listener has
	 *         been added to an existing request
	 */
	public abstract boolean registerListener(Uri uri, Interest interest);

	/**
	 * Unregisters a Listener from listening to the URL
	 * 
	 * @param uri
	 *            The uri to remove the listener from
	 * @param listener
	 *            The listener to remove
	 * @return true if the downloading should be cancelled (i.e. it is no longer required)
	 *         otherwise false
	 */
	public abstract boolean unregisterListener(final Uri uri, final DownloadListener listener);

	/**
	 * Downloads content through HTTP Get, writing it to the cache before delivery
	 * 
	 * @param uri
	 *            The uri
	 * @param cache
	 *            The disk cache
	 * @param reqInt
	 *            The request interceptor
	 */
	public abstract void download(Uri uri, Cache cache, RequestInterceptor reqInt);

}

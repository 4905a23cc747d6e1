package com.solvito.android.util.downloader;

/**
 * Creates an instance of a Downloader
 */
public final class DownloaderFactory {

	/**
	 * Static factory method
	 * 
	 * @return The downloader
	 */
	public static IDownloader create() {
		// Each call creates its own registry and four-thread pool.
		return new Downloader(new CallbackRegistry());
	}

	/**
	 * Private. Cannot instantiate this
	 */
	private DownloaderFactory() {
	}

}

package unnamed;

import android.net.Uri;
import android.os.Handler;

import com.solvito.android.storage.Cache;
import com.solvito.android.util.downloader.Downloader2;
import com.solvito.android.util.downloader.DownloaderFactory;
import com.solvito.android.util.downloader.Interest;

/**
 * wrapper of Downloader2 and get a callback from a registered listener.
 */
public final class ImageLoader {

	/**
	 * A single downloader is shared by every caller of this class.
	 */
	private static final Downloader2 downloader = DownloaderFactory.create();

	/** hookups callback functions. starts the download into the given cache once the listener is newly registered. */
	public static void downloadToStorage(Uri uri, Cache cache, Handler handler,
			DownloadListener hookups, DownloadOptions options) {
		// The download starts only when registerListener returns true. Otherwise the listener is
		// just attached and no new download starts.
		if (downloader.registerListener(uri, new Interest(handler, hookups)))
			downloader.download(uri, cache, options);
	}

	/** unregister the callback functions. */
	public static void download(Uri uri, DownloadListener hookups) {
		// This only detaches the listener; it does not cancel the download.
		downloader.unregisterListener(uri, hookups);
	}
}

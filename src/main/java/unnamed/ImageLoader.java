package unnamed;

import android.net.Uri;
import android.os.Handler;

import com.solvito.android.storage.Cache;
import com.solvito.android.util.downloader.Downloader2;
import com.solvito.android.util.downloader.DownloaderFactory;
import com.solvito.android.util.downloader.Interest;

import org.apache.http.client.methods.HttpGet;

/**
 * wrapper of Downloader2 and get a callback from a registered listener.
 */
public final class ImageLoader {

	/**
	 * A single downloader is shared by every caller of this class.
	 */
	private static final Downloader2 downloader = DownloaderFactory.create();

	/** Requests made through an instance go out as they are. */
	private static final RequestInterceptor NO_OPTIONS = new RequestInterceptor() {
		@Override
		public void intercept(HttpGet request) {
		}
	};

	private static ImageLoader instance;

	private final Cache cache;

	public ImageLoader(Cache cache) {
		this.cache = cache;
	}

	/** The loader over the application's image cache. */
	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader(new ValidatingImageCache(ContextRegistry.getContext()));
		}
		return instance;
	}

	/** Downloads into this loader's cache; the callback runs on the handler's thread. */
	public void load(Uri uri, Handler handler, DownloadListener callback) {
		downloadToStorage(uri, cache, handler, callback, NO_OPTIONS);
	}

	/** Detaches the callback from the uri's download. */
	public static void cancel(Uri uri, DownloadListener callback) {
		download(uri, callback);
	}

	/** hookups callback functions. starts the download into the given cache once the listener is newly registered. */
	public static void downloadToStorage(Uri uri, Cache cache, Handler handler,
			DownloadListener hookups, RequestInterceptor options) {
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

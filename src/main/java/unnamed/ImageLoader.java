package unnamed;

import android.net.Uri;
import android.os.Handler;

import com.solvito.android.storage.Cache;
import com.solvito.android.storage.CacheAccessError;
import com.solvito.android.util.downloader.IDownloader;
import com.solvito.android.util.downloader.DownloaderFactory;
import com.solvito.android.util.downloader.Interest;
import com.solvito.util.IoUtils;

import java.io.InputStream;

import org.apache.http.client.methods.HttpGet;

/**
 * wrapper of IDownloader and get a callback from a registered listener.
 */
public final class ImageLoader {

	/**
	 * A single downloader is shared by every caller of this class.
	 */
	private static final IDownloader downloader = DownloaderFactory.create();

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

	/**
	 * A valid copy already in this loader's cache is delivered at once; otherwise it is downloaded into the cache
	 * and the callback runs on the handler's thread. (Downloading again would rewrite the file under readers.)
	 */
	public void load(Uri uri, Handler handler, DownloadListener callback) {
		if (cache.exists2(uri)) {
			InputStream stream = null;
			try {
				stream = cache.open(uri);
				callback.onSuccess(stream);
				return;
			} catch (CacheAccessError e) {
				// downloaded below
			} finally {
				IoUtils.closeQuietly(stream);
			}
		}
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

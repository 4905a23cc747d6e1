package unnamed;

import android.net.Uri;
import android.os.Handler;

import com.solvito.android.storage.Cache;
import com.solvito.android.storage.CacheAccessError;
import com.solvito.android.util.downloader.IDownloader;
import com.solvito.android.util.downloader.DownloaderFactory;
import com.solvito.android.util.downloader.Interest;
import com.solvito.util.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.methods.HttpGet;

/**
 * Downloads small images (banner icons) through the shared downloader and keeps them in memory.
 * Each listener gets its own stream over the bytes, which can be reset; it is notified on the
 * handler's thread, or on the download thread when the handler is null.
 */
public final class ImageDownloader {

    private static ImageDownloader instance;

    private final IDownloader downloader = DownloaderFactory.create();
    private final Cache cache = new MemoryCache();
    private final RequestInterceptor interceptor = new RequestInterceptor() {
        @Override
        public void intercept(HttpGet request) {
        }
    };

    private ImageDownloader() {
    }

    public static synchronized ImageDownloader getInstance() {
        if (instance == null) {
            instance = new ImageDownloader();
        }
        return instance;
    }

    public final void download(Uri uri, Handler handler, DownloadListener listener) {
        // A listener for a URL already being fetched joins that download.
        if (downloader.registerListener(uri, new Interest(handler, listener))) {
            downloader.download(uri, cache, interceptor);
        }
    }

    private static final class MemoryCache implements Cache {
        private final Map<Uri, byte[]> entries = new ConcurrentHashMap<Uri, byte[]>();

        @Override
        public boolean exists2(Uri uri) {
            return entries.containsKey(uri);
        }

        @Override
        public InputStream open(Uri uri) throws CacheAccessError {
            byte[] data = entries.get(uri);
            if (data == null) {
                throw new CacheAccessError("not cached: " + uri, null);
            }
            return new ByteArrayInputStream(data);
        }

        @Override
        public boolean write(Uri uri, InputStream data) throws CacheAccessError {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                IoUtils.copyStream(data, out);
            } catch (IOException e) {
                throw new CacheAccessError(e);
            }
            entries.put(uri, out.toByteArray());
            return true;
        }

        @Override
        public boolean delete(Uri uri) {
            return entries.remove(uri) != null;
        }
    }
}

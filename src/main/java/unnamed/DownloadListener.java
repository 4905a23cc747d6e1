package unnamed;

import java.io.InputStream;

/**
 * Result of a download: the data, or the HTTP status (-1 when there was none) on failure.
 */
public interface DownloadListener {
    void onSuccess(InputStream data);

    void onFailure(int statusCode);
}

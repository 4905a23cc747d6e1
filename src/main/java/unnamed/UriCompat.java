package unnamed;

import android.net.Uri;
import android.os.Build;

import java.util.Set;

/**
 * Query parameter names of a Uri on every platform: the framework's own reader where it exists (API 11 and
 * later), QueryParamParser before that.
 */
public final class UriCompat {
    private static final UriCompat INSTANCE = new UriCompat(Build.VERSION.SDK_INT >= 11 ? new UriKeyProvider() {
        @Override
        public Set<String> getKeys(Uri uri) {
            return uri == null || uri.getQuery() == null ? null : uri.getQueryParameterNames();
        }
    } : new QueryParamParser());

    private final UriKeyProvider provider;

    private UriCompat(UriKeyProvider provider) {
        this.provider = provider;
    }

    public static UriCompat getInstance() {
        return INSTANCE;
    }

    public Set<String> getQueryParameterNames(Uri uri) {
        return provider.getKeys(uri);
    }
}

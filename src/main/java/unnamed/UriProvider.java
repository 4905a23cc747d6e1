package unnamed;

import android.net.Uri;

/**
 * Supplies a base URI and a URI for a given view name.
 */
public interface UriProvider {

    public Uri getUri();

    public Uri getUriFor(String viewName);
}

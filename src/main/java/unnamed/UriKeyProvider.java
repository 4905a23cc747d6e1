/*
 * A single-method contract that returns a set of string keys for a given Uri.
 */
package unnamed;

import android.net.Uri;

import java.util.Set;

public interface UriKeyProvider {

    Set<String> getKeys(Uri uri);
}
